/*
 * Turns short string codes for user status, validation, signer type, user type and pending
 * operation into enum values, and turns those enum values into Android string and drawable
 * resource ids for display. The static initializers fill the lookup maps once, in the order they
 * appear, when the class is first loaded, and every instance then reads the same shared maps. An
 * instance holds decoded userStatus, signerType, userType and validation values plus the raw
 * pendingOpType code. The getters translate these through the maps and use toolbox to resolve
 * string ids into text. The pending-operation getters return 0 or null when the code is empty or
 * unmapped or toolbox is null, and the status, signer and user-type text getters return null when
 * toolbox or their field is null.
 */
package com.rensatec.netcashar.model;

import android.text.TextUtils;

import com.rensatec.netcashar.R;
import com.rensatec.netcashar.core.AppComponents;

import java.util.HashMap;

/**
 * Only pendingOpType has a setter in this class; the other instance fields are protected and are
 * only read by the methods here. The pending-operation code is stored raw and decoded again on
 * every getter call, so getter results always follow the current code.
 */
public class BaseUserAdminObject {

    //User status
    public static enum UserStatus {
        /**
         * UNKNOWN has no code in userStatuses, so looking up an unmapped code in that map gives
         * null, not UNKNOWN.
         */
        UNKNOWN,
        ACTIVE,
        BLOCKED,
        PENDING_ACTIVATION,
        UNSUBSCRIBED,
        HELPDESK_BLOCK;
    }

    /**
     * Keys must match exactly and are case-sensitive, so "a" or "A " finds nothing. Each map has
     * its own codes: "A" means ACTIVE here, AUDITOR in signerTypes and PENDING_SUBSCRIPTION in
     * pendingOpTypes, so a code must be looked up in the map for its own field.
     */
    protected static HashMap<String, UserStatus> userStatuses = new HashMap<>();

    static {
        userStatuses.put("A", UserStatus.ACTIVE);
        userStatuses.put("D", UserStatus.BLOCKED);
        userStatuses.put("P", UserStatus.PENDING_ACTIVATION);
        userStatuses.put("X", UserStatus.UNSUBSCRIBED);
        userStatuses.put("H", UserStatus.HELPDESK_BLOCK);

    }
    /**
     * Public and mutable, unlike the other tables, and read by getUserStatusText to pick the
     * string id for the current status. Entries put here at runtime change the text of every
     * instance.
     */
    public static HashMap<UserStatus, Integer> userStatusesTexts = new HashMap<>();

    static {
        userStatusesTexts.put(UserStatus.ACTIVE, R.string.user_status_active_text);
        userStatusesTexts.put(UserStatus.BLOCKED, R.string.user_status_blocked_text);
        userStatusesTexts.put(UserStatus.PENDING_ACTIVATION, R.string.user_status_pending_activation_text);
        userStatusesTexts.put(UserStatus.UNSUBSCRIBED, R.string.user_status_unsubscribed_text);
        userStatusesTexts.put(UserStatus.HELPDESK_BLOCK, R.string.user_status_helpdesk_block_text);
    }

    //Validation type
    public static enum Validation {
        /**
         * Only S, M2, M3 and M4 have codes, each keyed by its own name; NO_POWERS has no code in
         * validations.
         */
        NO_POWERS,
        S,
        M2,
        M3,
        M4;
    }

    /**
     * Decoding through this map gives the constant of the same name for "S", "M2", "M3" or "M4",
     * and null for any other string, including "NO_POWERS" and "".
     */
    protected static HashMap<String, Validation> validations = new HashMap<String, Validation>();

    static {
        validations.put("S", Validation.S);
        validations.put("M2", Validation.M2);
        validations.put("M3", Validation.M3);
        validations.put("M4", Validation.M4);
    }

    //Signer types
    public static enum SignerType {
        /**
         * NO_SIGNER has no code in signerTypes but does have a string in signerTypesTexts, so
         * getSignerTypeText can still show it whenever signerType holds it.
         */
        NO_SIGNER,
        AGENT,
        AUDITOR,
        SIGNER,
        CONTROLLER,
;    }

    /**
     * Four one-letter codes; for example "F" decodes to SIGNER and "P" to AGENT. Any other string,
     * NO_SIGNER's name included, decodes to null.
     */
    protected static HashMap<String, SignerType> signerTypes = new HashMap<>();

    static {
        signerTypes.put("P", SignerType.AGENT);
        signerTypes.put("A", SignerType.AUDITOR);
        signerTypes.put("F", SignerType.SIGNER);
        signerTypes.put("C", SignerType.CONTROLLER);
    }

    /**
     * Holds a string id for each of the five SignerType constants, so getSignerTypeText finds an
     * id for any non-null signerType.
     */
    protected static HashMap<SignerType, Integer> signerTypesTexts = new HashMap<SignerType, Integer>();

    static {
        signerTypesTexts.put(SignerType.NO_SIGNER, R.string.no_signer_value_text);
        signerTypesTexts.put(SignerType.AGENT, R.string.agent_value_text);
        signerTypesTexts.put(SignerType.AUDITOR, R.string.auditor_value_text);
        signerTypesTexts.put(SignerType.SIGNER, R.string.signer_value_text);
        signerTypesTexts.put(SignerType.CONTROLLER, R.string.controller_value_text);
    }

    //User types
    public static enum UserType {
        /**
         * UNKNOWN has no code in userTypes; only ADMIN and USER are reachable through a code.
         */
        UNKNOWN,
        ADMIN,
        USER;
    }

    /**
     * The codes are digit strings, so an int 1 must become "1" with String.valueOf before the
     * lookup; the int itself would not match any key.
     */
    protected static HashMap<String, UserType> userTypes = new HashMap<>();

    static {
        userTypes.put("1", UserType.ADMIN);
        userTypes.put("2", UserType.USER);
    }

    /**
     * String ids for the two user types that have codes, read by getUserTypeText.
     */
    protected static HashMap<UserType, Integer> userTypesTexts = new HashMap<>();
    static {
        userTypesTexts.put(UserType.ADMIN, R.string.admin);
        userTypesTexts.put(UserType.USER, R.string.user);
    }



    //Pending Operation types
    public static enum PendingOperationType {
        /**
         * getPendingOpType returns UNKNOWN for a null or empty code. The summary and text getters
         * treat UNKNOWN as having no data and return 0 or null for it.
         */
        UNKNOWN,
        PENDING_SUBSCRIPTION,
        UNSUBSCRIPTION,
        USER_BLOCK,
        USER_UNBLOCK,
        PROFILE_MODIFICATION,
        DEVICES_ALLOCATION,
        DEVICES_DEALLOCATION,
        DEVICE_BLOCK,
        DEVICE_UNBLOCK,
        DEVICE_UNSUBSCRIPTION,
        USER_DATA_MODIFICATION,
        LDAP_OPERATION,
        SIGN_PASSWORD_UNBLOCK,
        ACCESS_PASSWORD_UNBLOCK,
        ALERTS_CONFIGURATION,
        CASH_MODIFICATION,
        OP_PASS_UNBLOCK_WITH_RESET,
        FORM_UNBLOCK_WITHOUT_RESET,
        OP_PASS_UNBLOCK_WITHOUT_RESET,
        FORM_UNBLOCK_WITH_RESET,
        ACCESS_PASSWORD_CHANGE,
        SCHEDULE_CONTROL,
        USER_FORM_UNBLOCK_RESET_PASS,
        USER_OP_PASS_UNBLOCK_RESET,
        USER_FORM_PASS_UNBLOCK_RESET_PASS,
        USER_OP_PASS_UNBLOCK_RESET_PASS
    }

    /**
     * Keys are one-character strings, mostly letters plus the digit "1". Because this is a
     * HashMap, insertion order has no effect on lookups, which is why "K" can be put before "J".
     * An unlisted letter such as "L" decodes to null.
     */
    protected static HashMap<String, PendingOperationType> pendingOpTypes = new HashMap<>();

    static {
        pendingOpTypes.put("A", PendingOperationType.PENDING_SUBSCRIPTION);
        pendingOpTypes.put("B", PendingOperationType.UNSUBSCRIPTION);
        pendingOpTypes.put("C", PendingOperationType.USER_BLOCK);
        pendingOpTypes.put("D", PendingOperationType.USER_UNBLOCK);
        pendingOpTypes.put("E", PendingOperationType.PROFILE_MODIFICATION);
        pendingOpTypes.put("F", PendingOperationType.DEVICES_ALLOCATION);
        pendingOpTypes.put("G", PendingOperationType.DEVICES_DEALLOCATION);
        pendingOpTypes.put("H", PendingOperationType.DEVICE_BLOCK);
        pendingOpTypes.put("I", PendingOperationType.DEVICE_UNBLOCK);
        pendingOpTypes.put("K", PendingOperationType.DEVICE_UNSUBSCRIPTION);
        pendingOpTypes.put("J", PendingOperationType.USER_DATA_MODIFICATION);
        pendingOpTypes.put("T", PendingOperationType.LDAP_OPERATION);
        pendingOpTypes.put("P", PendingOperationType.SIGN_PASSWORD_UNBLOCK);
        pendingOpTypes.put("O", PendingOperationType.ACCESS_PASSWORD_UNBLOCK);
        pendingOpTypes.put("Y", PendingOperationType.ALERTS_CONFIGURATION);
        pendingOpTypes.put("M", PendingOperationType.CASH_MODIFICATION);
        pendingOpTypes.put("N", PendingOperationType.OP_PASS_UNBLOCK_WITH_RESET);
        pendingOpTypes.put("W", PendingOperationType.FORM_UNBLOCK_WITHOUT_RESET);
        pendingOpTypes.put("R", PendingOperationType.OP_PASS_UNBLOCK_WITHOUT_RESET);
        pendingOpTypes.put("Q", PendingOperationType.FORM_UNBLOCK_WITH_RESET);
        pendingOpTypes.put("X", PendingOperationType.ACCESS_PASSWORD_CHANGE);
        pendingOpTypes.put("S", PendingOperationType.SCHEDULE_CONTROL);
        pendingOpTypes.put("U", PendingOperationType.USER_FORM_UNBLOCK_RESET_PASS);
        pendingOpTypes.put("1", PendingOperationType.USER_OP_PASS_UNBLOCK_RESET);
        pendingOpTypes.put("V", PendingOperationType.USER_FORM_PASS_UNBLOCK_RESET_PASS);
        pendingOpTypes.put("Z", PendingOperationType.USER_OP_PASS_UNBLOCK_RESET_PASS);
    }

    /**
     * Each pending operation type maps to one bundle of five resource ids. Several types get
     * identical bundles: LDAP_OPERATION and CASH_MODIFICATION, FORM_UNBLOCK_WITHOUT_RESET and
     * FORM_UNBLOCK_WITH_RESET, and the four USER_* reset types, so their codes all show the same
     * texts and icon. UNKNOWN has no bundle.
     */
    protected static HashMap<PendingOperationType, PendingOperationData> pendingOpTypesTexts = new HashMap<>();

    static {
        // Arguments follow the constructor order (text, title, summary, icon, result summary), not
        // the field order, so the drawable comes fourth and the result-summary string fifth in
        // every entry below.
        pendingOpTypesTexts.put(
                PendingOperationType.PENDING_SUBSCRIPTION,
                new PendingOperationData(
                        R.string.pending_op_subscription_text,
                        R.string.pending_op_subscription_title_text,
                        R.string.summary_subscription_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl,
                        R.string.result_summary_subscription_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.UNSUBSCRIPTION,
                new PendingOperationData(
                        R.string.pending_op_unsubscription_text,
                        R.string.pending_op_unsubscription_title_text,
                        R.string.summary_unsubscription_operation_text,
                        R.drawable.icn_t_iconlib_n05_b1_xl,
                        R.string.result_summary_unsubscription_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.USER_BLOCK,
                new PendingOperationData(
                        R.string.pending_op_block_text,
                        R.string.pending_op_user_block_title_text,
                        R.string.summary_block_operation_text,
                        R.drawable.icn_t_iconlib_k12_b1_xl,
                        R.string.result_summary_block_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.USER_UNBLOCK,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_user_unblock_title_text,
                        R.string.summary_unblock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl,
                        R.string.result_summary_unblock_operation_text
                )
        );
        // From here the modification-style types reuse pending_op_modification_text and the
        // n04_b1_xl drawable and differ only in title, summary and result summary. The
        // unblock-style types reuse pending_op_unblock_text and the g17_b1_xl drawable.
        pendingOpTypesTexts.put(
                PendingOperationType.PROFILE_MODIFICATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_profile_modification_title_text,
                        R.string.summary_profile_modification_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_profile_modification_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.DEVICES_ALLOCATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_device_assignment_title_text,
                        R.string.summary_device_assignment_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_device_assignment_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.DEVICES_DEALLOCATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_device_unassignment_title_text,
                        R.string.summary_device_unassignment_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_device_unassignment_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.DEVICE_BLOCK,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_device_block_title_text,
                        R.string.summary_device_block_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_device_block_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.DEVICE_UNBLOCK,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_device_unlock_title_text,
                        R.string.summary_device_unblock_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_device_unblock_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.DEVICE_UNSUBSCRIPTION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_device_unsubscription_title_text,
                        R.string.summary_device_unsubscription_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_device_unsubscription_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.USER_DATA_MODIFICATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_user_data_modification_title_text,
                        R.string.summary_user_data_modification_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_user_data_modification_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.LDAP_OPERATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_user_modification_title_text,
                        R.string.summary_user_modification_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_user_modification_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.SIGN_PASSWORD_UNBLOCK,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_sign_key_unblock_title_text,
                        R.string.summary_sign_key_unlock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_sign_key_unlock_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.ACCESS_PASSWORD_UNBLOCK,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_access_key_unblock_title_text,
                        R.string.summary_access_key_unlock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_access_key_unlock_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.ALERTS_CONFIGURATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_alert_configuration_title_text,
                        R.string.summary_alert_configuration_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_alert_configuration_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.CASH_MODIFICATION,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_user_modification_title_text,
                        R.string.summary_user_modification_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_user_modification_operation_text
                )
        );


        // "N" decodes to this type, so getPendingOperationTypeTitleText for "N" resolves
        // pending_op_operations_key_unblock_title_text, while "R" (OP_PASS_UNBLOCK_WITHOUT_RESET)
        // gets a different title, pending_op_key_unblock_title_text.
        pendingOpTypesTexts.put(
                PendingOperationType.OP_PASS_UNBLOCK_WITH_RESET,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_operations_key_unblock_title_text,
                        R.string.summary_operations_key_unlock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_operations_key_unlock_operation_text
                )
        );
        // Same five ids as FORM_UNBLOCK_WITH_RESET below, so codes "W" and "Q" give identical
        // output from every getter.
        pendingOpTypesTexts.put(
                PendingOperationType.FORM_UNBLOCK_WITHOUT_RESET,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_formula_unblock_title_text,
                        R.string.summary_formula_unlock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_formula_unlock_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.OP_PASS_UNBLOCK_WITHOUT_RESET,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_key_unblock_title_text,
                        R.string.summary_key_unlock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_key_unlock_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.FORM_UNBLOCK_WITH_RESET,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_formula_unblock_title_text,
                        R.string.summary_formula_unlock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_formula_unlock_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.ACCESS_PASSWORD_CHANGE,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_access_key_change_title_text,
                        R.string.summary_access_key_change_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_access_key_change_operation_text
                )
        );
        pendingOpTypesTexts.put(
                PendingOperationType.SCHEDULE_CONTROL,
                new PendingOperationData(
                        R.string.pending_op_modification_text,
                        R.string.pending_op_time_control_unblock_title_text,
                        R.string.summary_time_control_configuration_operation_text,
                        R.drawable.icn_t_iconlib_n04_b1_xl, R.string.result_summary_time_control_configuration_operation_text
                )
        );

        // This entry and the next three (codes "U", "1", "V" and "Z") reuse the exact ids of
        // USER_UNBLOCK, so they look the same as code "D" in the UI.
        pendingOpTypesTexts.put(
                PendingOperationType.USER_FORM_UNBLOCK_RESET_PASS,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_user_unblock_title_text,
                        R.string.summary_unblock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_unblock_operation_text
                )
        );

        pendingOpTypesTexts.put(
                PendingOperationType.USER_OP_PASS_UNBLOCK_RESET,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_user_unblock_title_text,
                        R.string.summary_unblock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_unblock_operation_text
                )
        );

        pendingOpTypesTexts.put(
                PendingOperationType.USER_FORM_PASS_UNBLOCK_RESET_PASS,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_user_unblock_title_text,
                        R.string.summary_unblock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_unblock_operation_text
                )
        );

        pendingOpTypesTexts.put(
                PendingOperationType.USER_OP_PASS_UNBLOCK_RESET_PASS,
                new PendingOperationData(
                        R.string.pending_op_unblock_text,
                        R.string.pending_op_user_unblock_title_text,
                        R.string.summary_unblock_operation_text,
                        R.drawable.icn_t_iconlib_g17_b1_xl, R.string.result_summary_unblock_operation_text
                )
        );
    }

    /**
     * The fields are public and not final, and the instances live in a static map, so assigning a
     * field changes the result of every later lookup for that type on every instance.
     */
    public static class PendingOperationData {
        public int textId;
        public int titleId;
        public int summaryId;
        public int summaryResultId;
        public int iconId;

        /**
         * The parameter order differs from the field order. Because iconId and summaryResultId are
         * both int, swapping them in a call still compiles but swaps the icon and result-summary
         * ids.
         */
        public PendingOperationData(int textId, int titleId, int summaryId, int iconId, int summaryResultId) {
            this.textId = textId;
            this.titleId = titleId;
            this.summaryId = summaryId;
            this.iconId = iconId;
            this.summaryResultId = summaryResultId;
        }
    }

    /**
     * A second drawable per type, separate from PendingOperationData.iconId and read only by
     * getPendingOperationTypeResource. UNSUBSCRIPTION has no entry, so for code "B" that getter
     * returns 0.
     */
    protected static HashMap<PendingOperationType, Integer> pendingOpTypesResources = new HashMap<>();

    static {
        pendingOpTypesResources.put(PendingOperationType.UNKNOWN, R.drawable.icn_t_iconlib_j03_w);
        pendingOpTypesResources.put(PendingOperationType.PENDING_SUBSCRIPTION, R.drawable.icn_t_iconlib_j03_w);
        pendingOpTypesResources.put(PendingOperationType.USER_BLOCK, R.drawable.icn_t_iconlib_k12_w_s);
        pendingOpTypesResources.put(PendingOperationType.USER_UNBLOCK, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.PROFILE_MODIFICATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.DEVICES_ALLOCATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.DEVICES_DEALLOCATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.DEVICE_BLOCK, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.DEVICE_UNBLOCK, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.DEVICE_UNSUBSCRIPTION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.USER_DATA_MODIFICATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.LDAP_OPERATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.SIGN_PASSWORD_UNBLOCK, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.ACCESS_PASSWORD_UNBLOCK, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.ALERTS_CONFIGURATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.CASH_MODIFICATION, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.OP_PASS_UNBLOCK_WITH_RESET, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.FORM_UNBLOCK_WITHOUT_RESET, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.OP_PASS_UNBLOCK_WITHOUT_RESET, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.FORM_UNBLOCK_WITH_RESET, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.ACCESS_PASSWORD_CHANGE, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.SCHEDULE_CONTROL, R.drawable.icn_t_iconlib_n04);
        pendingOpTypesResources.put(PendingOperationType.USER_FORM_UNBLOCK_RESET_PASS, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.USER_OP_PASS_UNBLOCK_RESET, R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.USER_FORM_PASS_UNBLOCK_RESET_PASS,  R.drawable.icn_t_iconlib_g17_b1);
        pendingOpTypesResources.put(PendingOperationType.USER_OP_PASS_UNBLOCK_RESET_PASS,  R.drawable.icn_t_iconlib_g17_b1);
    }

    /**
     * Decoded values. A null value makes the matching text getter return null.
     */
    protected UserStatus userStatus;
    /**
     * Kept as the raw code, not an enum, so it can be handed back unchanged by
     * getPendingOpTypeAsString.
     */
    protected String pendingOpType;
    protected Validation validation;
    protected SignerType signerType;
    protected UserType userType;
    /**
     * Resolves string ids to text through getString. Every text getter returns null while it is
     * null, and the three pending-operation id getters that return a summary, result summary or
     * icon id also return 0 then, though they never call it.
     */
    protected AppComponents toolbox;

    /**
     * Returns UNKNOWN for a null or empty code and the mapped constant for a known code, e.g. "C"
     * gives USER_BLOCK. For a non-empty unmapped code such as "L", HashMap.get returns null, so
     * the result is null rather than UNKNOWN.
     */
    public PendingOperationType getPendingOpType() {
        PendingOperationType type = PendingOperationType.UNKNOWN;
        if (!TextUtils.isEmpty(pendingOpType)) {
            type = pendingOpTypes.get(pendingOpType);
        }
        return type;
    }

    /**
     * Returns the code exactly as last stored, which may be null, empty or unmapped.
     */
    public String getPendingOpTypeAsString() {
        return pendingOpType;
    }

    /**
     * 0 when the code is null or empty or has no drawable; otherwise the drawable from
     * pendingOpTypesResources.
     */
    public int getPendingOperationTypeResource() {
        int res = 0;

        if (!TextUtils.isEmpty(pendingOpType)) {
            // For code "E" this gives PROFILE_MODIFICATION, and the next lookup gives the n04
            // drawable. An unmapped code gives null here; HashMap accepts a null key, so the next
            // get returns null and res stays 0 instead of throwing.
            PendingOperationType type = pendingOpTypes.get(pendingOpType);
            Integer resource = pendingOpTypesResources.get(type);
            if (resource != null) {
                res = resource;
            }
        }

        return res;
    }

    /**
     * Returns the bundle's iconId, the drawable passed fourth in pendingOpTypesTexts, not a string
     * id. For example "C" gives USER_BLOCK and then the k12_b1_xl drawable. It returns 0 when
     * toolbox is null or the code is empty or unmapped.
     */
    public int getPendingOperationTypeSummaryResource() {
        int res = 0;

        if (toolbox != null && !TextUtils.isEmpty(pendingOpType)) {
            PendingOperationType type = pendingOpTypes.get(pendingOpType);
            // No code maps to UNKNOWN, so an unmapped code reaches this test as null and passes
            // it. pendingOpTypesTexts.get(null) then returns null, and the null check on the
            // bundle keeps res at 0.
            if (type != PendingOperationType.UNKNOWN) {
                PendingOperationData pendingOperationData = pendingOpTypesTexts.get(type);
                if (pendingOperationData != null) {
                    res = pendingOperationData.iconId;
                }
            }
        }
        return res;
    }

    /**
     * Returns the bundle's summaryResultId, the string id passed fifth in the entry; for example
     * "D" gives USER_UNBLOCK and result_summary_unblock_operation_text. It returns 0 under the
     * same conditions as the icon getter above.
     */
    public int getPendingOperationTypeSummaryResultText() {
        int res = 0;

        if (toolbox != null && !TextUtils.isEmpty(pendingOpType)) {
            PendingOperationType type = pendingOpTypes.get(pendingOpType);
            if (type != PendingOperationType.UNKNOWN) {
                PendingOperationData pendingOperationData = pendingOpTypesTexts.get(type);
                if (pendingOperationData != null) {
                    res = pendingOperationData.summaryResultId;
                }
            }
        }
        return res;
    }
    /**
     * Returns the bundle's summaryId string id. Codes "W" and "Q" both give
     * summary_formula_unlock_operation_text because their bundles are identical. It returns 0 when
     * toolbox is null or the code is empty or unmapped.
     */
    public int getPendingOperationTypeSummaryText() {
        int res = 0;

        if (toolbox != null && !TextUtils.isEmpty(pendingOpType)) {
            PendingOperationType type = pendingOpTypes.get(pendingOpType);
            if (type != PendingOperationType.UNKNOWN) {
                PendingOperationData pendingOperationData = pendingOpTypesTexts.get(type);
                if (pendingOperationData != null) {
                    res = pendingOperationData.summaryId;
                }
            }
        }
        return res;
    }

    /**
     * Unlike the id getters, this one resolves the bundle's textId into a String through toolbox,
     * so it returns text, or null when there is no toolbox, no code or no bundle. For example "A"
     * gives the text behind pending_op_subscription_text.
     */
    public String getPendingOperationTypeText() {
        String text = null;

        if (toolbox != null && !TextUtils.isEmpty(pendingOpType)) {
            PendingOperationType type = pendingOpTypes.get(pendingOpType);
            if (type != PendingOperationType.UNKNOWN) {
                PendingOperationData pendingOperationData = pendingOpTypesTexts.get(type);

                if (pendingOperationData != null) {
                    // The map holds only resource ids; the displayed text comes from whatever
                    // toolbox.getString returns for that id.
                    text = toolbox.getString(pendingOperationData.textId);
                }
            }
        }

        return text;
    }

    /**
     * Same decoding path as getPendingOperationTypeText but resolves titleId; for example "K"
     * gives DEVICE_UNSUBSCRIPTION and the text behind pending_op_device_unsubscription_title_text.
     */
    public String getPendingOperationTypeTitleText() {
        String text = null;

        if (toolbox != null && !TextUtils.isEmpty(pendingOpType)) {
            PendingOperationType type = pendingOpTypes.get(pendingOpType);
            if (type != PendingOperationType.UNKNOWN) {
                PendingOperationData pendingOperationData = pendingOpTypesTexts.get(type);
                if (pendingOperationData != null) {
                    text = toolbox.getString(pendingOperationData.titleId);
                }
            }
        }

        return text;
    }

    /**
     * signerType is already an enum, so no code lookup happens here. Because signerTypesTexts has
     * an id for all five constants, including NO_SIGNER, any non-null signerType resolves to text.
     */
    public String getSignerTypeText() {
        String text = null;

        if (toolbox != null && signerType != null) {
            text = toolbox.getString(signerTypesTexts.get(signerType));
        }

        return text;
    }

    /**
     * Reads userStatus directly, with no code decoding, and looks its string id up in the public
     * userStatusesTexts map.
     */
    public String getUserStatusText() {
        String text = null;

        if (toolbox != null && userStatus != null) {
            text = toolbox.getString(userStatusesTexts.get(userStatus));
        }

        return text;
    }

    /**
     * Reads userType directly, with no code decoding, and looks its string id up in
     * userTypesTexts, which holds ADMIN and USER.
     */
    public String getUserTypeText() {
        String text = null;

        if (toolbox != null && userType != null) {
            text = toolbox.getString(userTypesTexts.get(userType));
        }

        return text;
    }

    /**
     * Stores the code as given, with no check against pendingOpTypes. An unmapped code shows up
     * later only as null or 0 from the getters, and null or "" makes getPendingOpType return
     * UNKNOWN.
     */
    public void setPendingOpType(String type) {
        pendingOpType = type;
    }
}
