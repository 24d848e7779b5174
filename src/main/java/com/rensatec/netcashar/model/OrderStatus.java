/*
 * Turns raw order status codes, numeric strings such as "10" or "200" and letter codes such as
 * "EC" or "PTAA", into descriptors that carry a group status, two Android string resource ids and
 * a drawable id. The static initializer fills one shared registry when the class loads, and get()
 * is the lookup path. get() retries a missed code after trimming and dropping leading zeros.
 * Callers then use the getters to show the text for the exact code, the text for its group, and a
 * circle icon. The class has no setters, so a descriptor's values stay as the registry built them.
 */
package com.rensatec.netcashar.model;

import com.rensatec.netcashar.R;

import java.util.HashMap;

public class OrderStatus {

    /**
     * Keyed by the exact code string, and each value's statusCode equals its key. Keys are
     * case-sensitive, so "ec" does not find "EC". The map is written only by the static block,
     * during class initialization, which the JVM finishes before any other thread can use the
     * class. It must be created before that block runs, and its position above the block ensures
     * this.
     */
    private static HashMap<String, OrderStatus> STATUS_MAP = new HashMap<String, OrderStatus>();

    /**
     * Same string as the registry key, so getStatusCode() gives back the normalized code, e.g.
     * "10" even when the caller asked for "010".
     */
    private String statusCode;
    /**
     * Many codes share one group: "11", "12", "13" and "14" all map to rejected. Code that
     * branches on the category should test this value rather than the raw code.
     */
    private OrderGroupStatus groupStatus;
    /**
     * String resource id for the wording of this exact code, following the pattern
     * R.string.order_status_<code>.
     */
    private int statusDescriptionId;
    /**
     * String resource id for the group wording. It usually matches the enum name, as with
     * order_status_received, but not always: "PR" uses order_status_process_with_errors and "PTAG"
     * uses order_status_pt_bank_manager_authorization.
     */
    private int statusGroupDescriptionId;
    /**
     * Holds an R.drawable id, not a number to compute with. The colour is chosen per code, not per
     * group: pending codes use circle_ym0, circle_om0 or circle_rm4 depending on the entry.
     */
    private int circleId;

    /**
     * Categories returned by getGroupStatus(). Constants are lower_snake_case, so in most entries
     * name() matches the suffix of the group string resource. Adding or reordering constants
     * changes ordinal() values, so anything that stores or compares ordinals would shift.
     */
    public enum OrderGroupStatus {
        rejected_by_destination,
        cancelled_by_destination,
        cancelled_request,
        accepted_by_destination,
        authorized_by_office,
        received,
        dealed,
        recovered,
        rejected_by_customer,
        transferred,
        authorization_pending,
        no_managers, pending,
        partially_processed,
        rejected,
        processed,
        ready_to_send,
        waiting,
        other,
        authorized,
        in_progress,
        deleted_final,
        deleted_history,
        deleted_bulk,

        /**
         * Groups from here to processed_with_errors back the two-letter codes such as "EC", "EJ"
         * and "PR". signed and signature_pending are also shared with the numeric codes "51" and
         * "50".
         */
        making,
        executed,
        deleted_by_customer,
        sent,
        in_process,
        error,
        exported,
        partially_signed,
        sent_signed,
        listed,
        auditor_pending,
        processed_ok,
        sending_confection_pending,
        signed,
        signature_pending,
        list_pending,
        sending_pending,
        processing_pending,
        processed_with_errors,

        /**
         * Groups used only by the four-letter codes that begin with "PT".
         */
        pt_automated_authorization,
        pt_manager_authorization,
        pt_file_added_to_bank,
        pt_other,
        pt_existence_pending,
        pt_test_pending,
        pt_structure_rejected,
        pt_rejected_by_manager,

        /**
         * export_pending through rejected_by_date back the codes "PX", "RA", "RE" and "RF".
         */
        export_pending,
        rejected_by_subject,
        rejected_by_validations,
        rejected_by_date,
        deposito_digital_fail
    }

    /**
     * Public, so other code can build instances, but get() only ever returns the instances created
     * in the static block. A new status must be added there to be found by code.
     */
    public OrderStatus(String statusCode, OrderGroupStatus groupStatus, int statusDescriptionId, int statusGroupDescriptionId, int circleId) {
        this.statusCode = statusCode;
        this.groupStatus = groupStatus;
        this.statusDescriptionId = statusDescriptionId;
        this.statusGroupDescriptionId = statusGroupDescriptionId;
        this.circleId = circleId;
    }

    /**
     * Resolves a raw code in up to three stages: an exact match, then the trimmed string, then the
     * trimmed string with one leading zero removed per pass. Example: "010" misses exactly and
     * after trimming, then becomes "10", which hits and gives received. " 10 " is found after
     * trimming. Returns null for null input and for codes not in the registry, so callers must
     * check the result.
     */
    public static OrderStatus get(String statusCode) {
        OrderStatus status = null;
        if (statusCode != null) {
            // The exact match comes first, so a key stored as given is never changed by the
            // normalizing steps below.
            status = STATUS_MAP.get(statusCode);

            //If not found, retry the lookup stripping leading zeros one by one (e.g. 0XX -> XX).
            if (status == null) {
                // trim() removes padding whitespace at both ends, so " 35" and "35 " reach the
                // same entry as "35".
                String correctedCode = statusCode.trim();
                status = STATUS_MAP.get(correctedCode);
                // Stops as soon as a match is found or no leading zero remains. A code made only
                // of zeros, such as "000", shrinks by one character per pass until it is gone and
                // then returns null. Letter codes never start with "0", so this loop does not
                // change them.
                while (correctedCode.startsWith("0") && status == null) {
                    // Drops exactly one character per pass, so "0042" is tried as "042" and then
                    // as "42". This works because the numeric keys are stored without leading
                    // zeros.
                    correctedCode = correctedCode.substring(1);
                    status = STATUS_MAP.get(correctedCode);
                }
            }
        }
        // Null when the input was null or when no form of the code matched.
        return status;
    }

    /**
     * Drawable resource id for the status circle, ready for an image view.
     */
    public int getCircleId() {
        return circleId;
    }

    /**
     * May be the same for many codes, so it is a coarser key than getStatusCode().
     */
    public OrderGroupStatus getGroupStatus() {
        return groupStatus;
    }

    /**
     * The normalized registry key, not necessarily the string the caller passed to get().
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Resource id for the text of this exact code. It needs a Context or Resources to become a
     * string.
     */
    public int getStatusDescriptionId() {
        return statusDescriptionId;
    }

    /**
     * Resource id for the shared group text. Several codes give the same id here.
     */
    public int getStatusGroupDescriptionId() {
        return statusGroupDescriptionId;
    }

    static {
        // Each put() must use the same string as the constructor's statusCode, because get()
        // searches by key while getStatusCode() returns the field. Putting a key that already
        // exists would silently replace the earlier entry. Numeric codes are stored without
        // leading zeros.
        STATUS_MAP.put("10", new OrderStatus("10", OrderGroupStatus.received, R.string.order_status_10, R.string.order_status_received, R.drawable.circle_ym0));
        STATUS_MAP.put("11", new OrderStatus("11", OrderGroupStatus.rejected, R.string.order_status_11, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("12", new OrderStatus("12", OrderGroupStatus.rejected, R.string.order_status_12, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("13", new OrderStatus("13", OrderGroupStatus.rejected, R.string.order_status_13, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("14", new OrderStatus("14", OrderGroupStatus.rejected, R.string.order_status_14, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("15", new OrderStatus("15", OrderGroupStatus.rejected_by_destination, R.string.order_status_15, R.string.order_status_rejected_by_destination, R.drawable.circle_rm4));
        STATUS_MAP.put("16", new OrderStatus("16", OrderGroupStatus.pending, R.string.order_status_16, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("17", new OrderStatus("17", OrderGroupStatus.other, R.string.order_status_17, R.string.order_status_other, R.drawable.circle_gm4));
        STATUS_MAP.put("18", new OrderStatus("18", OrderGroupStatus.other, R.string.order_status_18, R.string.order_status_other, R.drawable.circle_gm4));
        STATUS_MAP.put("19", new OrderStatus("19", OrderGroupStatus.authorized, R.string.order_status_19, R.string.order_status_authorized, R.drawable.circle_gm4));
        STATUS_MAP.put("20", new OrderStatus("20", OrderGroupStatus.rejected, R.string.order_status_20, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("21", new OrderStatus("21", OrderGroupStatus.authorized, R.string.order_status_21, R.string.order_status_authorized, R.drawable.circle_gm4));
        STATUS_MAP.put("22", new OrderStatus("22", OrderGroupStatus.rejected, R.string.order_status_22, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("23", new OrderStatus("23", OrderGroupStatus.cancelled_by_destination, R.string.order_status_23, R.string.order_status_cancelled_by_destination, R.drawable.circle_rm4));
        STATUS_MAP.put("24", new OrderStatus("24", OrderGroupStatus.other, R.string.order_status_24, R.string.order_status_other, R.drawable.circle_rm4));
        STATUS_MAP.put("25", new OrderStatus("25", OrderGroupStatus.cancelled_request, R.string.order_status_25, R.string.order_status_cancelled_request, R.drawable.circle_rm4));
        // Belongs to the rejected group but is drawn with circle_gm4, so the icon can differ from
        // other entries in the same group.
        STATUS_MAP.put("26", new OrderStatus("26", OrderGroupStatus.rejected, R.string.order_status_26, R.string.order_status_rejected, R.drawable.circle_gm4));
        STATUS_MAP.put("27", new OrderStatus("27", OrderGroupStatus.pending, R.string.order_status_27, R.string.order_status_pending, R.drawable.circle_rm4));
        STATUS_MAP.put("28", new OrderStatus("28", OrderGroupStatus.pending, R.string.order_status_28, R.string.order_status_pending, R.drawable.circle_om0));
        STATUS_MAP.put("29", new OrderStatus("29", OrderGroupStatus.pending, R.string.order_status_29, R.string.order_status_pending, R.drawable.circle_om0));
        STATUS_MAP.put("30", new OrderStatus("30", OrderGroupStatus.pending, R.string.order_status_30, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("31", new OrderStatus("31", OrderGroupStatus.pending, R.string.order_status_31, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("32", new OrderStatus("32", OrderGroupStatus.pending, R.string.order_status_32, R.string.order_status_pending, R.drawable.circle_om0));
        STATUS_MAP.put("33", new OrderStatus("33", OrderGroupStatus.pending, R.string.order_status_33, R.string.order_status_pending, R.drawable.circle_om0));
        STATUS_MAP.put("34", new OrderStatus("34", OrderGroupStatus.authorized_by_office, R.string.order_status_34, R.string.order_status_authorized_by_office, R.drawable.circle_gm4));
        STATUS_MAP.put("35", new OrderStatus("35", OrderGroupStatus.authorization_pending, R.string.order_status_35, R.string.order_status_authorization_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("36", new OrderStatus("36", OrderGroupStatus.rejected, R.string.order_status_36, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("37", new OrderStatus("37", OrderGroupStatus.rejected, R.string.order_status_37, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("38", new OrderStatus("38", OrderGroupStatus.pending, R.string.order_status_38, R.string.order_status_pending, R.drawable.circle_rm4));
        STATUS_MAP.put("39", new OrderStatus("39", OrderGroupStatus.rejected, R.string.order_status_39, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("40", new OrderStatus("40", OrderGroupStatus.rejected, R.string.order_status_40, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("41", new OrderStatus("41", OrderGroupStatus.pending, R.string.order_status_41, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("42", new OrderStatus("42", OrderGroupStatus.received, R.string.order_status_42, R.string.order_status_received, R.drawable.circle_ym0));
        STATUS_MAP.put("43", new OrderStatus("43", OrderGroupStatus.in_progress, R.string.order_status_43, R.string.order_status_in_progress, R.drawable.circle_ym0));
        STATUS_MAP.put("44", new OrderStatus("44", OrderGroupStatus.dealed, R.string.order_status_44, R.string.order_status_dealed, R.drawable.circle_ym0));
        STATUS_MAP.put("45", new OrderStatus("45", OrderGroupStatus.recovered, R.string.order_status_45, R.string.order_status_recovered, R.drawable.circle_gm4));
        STATUS_MAP.put("46", new OrderStatus("46", OrderGroupStatus.rejected, R.string.order_status_46, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("47", new OrderStatus("47", OrderGroupStatus.pending, R.string.order_status_47, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("48", new OrderStatus("48", OrderGroupStatus.rejected, R.string.order_status_48, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("49", new OrderStatus("49", OrderGroupStatus.pending, R.string.order_status_49, R.string.order_status_pending, R.drawable.circle_om0));
        STATUS_MAP.put("50", new OrderStatus("50", OrderGroupStatus.signature_pending, R.string.order_status_50, R.string.order_status_signature_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("51", new OrderStatus("51", OrderGroupStatus.signed, R.string.order_status_51, R.string.order_status_signed, R.drawable.circle_ym0));
        STATUS_MAP.put("52", new OrderStatus("52", OrderGroupStatus.rejected_by_customer, R.string.order_status_52, R.string.order_status_rejected_by_customer, R.drawable.circle_rm4));
        STATUS_MAP.put("53", new OrderStatus("53", OrderGroupStatus.transferred, R.string.order_status_53, R.string.order_status_transferred, R.drawable.circle_ym0));
        STATUS_MAP.put("54", new OrderStatus("54", OrderGroupStatus.authorization_pending, R.string.order_status_54, R.string.order_status_authorization_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("55", new OrderStatus("55", OrderGroupStatus.no_managers, R.string.order_status_55, R.string.order_status_no_managers, R.drawable.circle_om0));
        // The numeric codes are not continuous: 56, 57, 59 to 61, 68, 70, 73 to 89, 92 to 94 and
        // 96 have no entry, and get() returns null for them.
        STATUS_MAP.put("58", new OrderStatus("58", OrderGroupStatus.rejected, R.string.order_status_58, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("62", new OrderStatus("62", OrderGroupStatus.pending, R.string.order_status_62, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("63", new OrderStatus("63", OrderGroupStatus.other, R.string.order_status_63, R.string.order_status_other, R.drawable.circle_rm4));
        STATUS_MAP.put("64", new OrderStatus("64", OrderGroupStatus.rejected, R.string.order_status_64, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("65", new OrderStatus("65", OrderGroupStatus.rejected, R.string.order_status_65, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("66", new OrderStatus("66", OrderGroupStatus.rejected, R.string.order_status_66, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("67", new OrderStatus("67", OrderGroupStatus.rejected, R.string.order_status_67, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("69", new OrderStatus("69", OrderGroupStatus.pending, R.string.order_status_69, R.string.order_status_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("71", new OrderStatus("71", OrderGroupStatus.pending, R.string.order_status_71, R.string.order_status_pending, R.drawable.circle_rm4));
        STATUS_MAP.put("72", new OrderStatus("72", OrderGroupStatus.pending, R.string.order_status_72, R.string.order_status_pending, R.drawable.circle_rm4));
        // "90" and "EN" both map to the sent group with circle_gm4, so a numeric code and a letter
        // code can show the same group text.
        STATUS_MAP.put("90", new OrderStatus("90", OrderGroupStatus.sent, R.string.order_status_90, R.string.order_status_sent, R.drawable.circle_gm4));
        STATUS_MAP.put("91", new OrderStatus("91", OrderGroupStatus.partially_processed, R.string.order_status_91, R.string.order_status_partially_processed, R.drawable.circle_ym0));
        STATUS_MAP.put("95", new OrderStatus("95", OrderGroupStatus.rejected, R.string.order_status_95, R.string.order_status_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("97", new OrderStatus("97", OrderGroupStatus.processed, R.string.order_status_97, R.string.order_status_processed, R.drawable.circle_om0));
        STATUS_MAP.put("98", new OrderStatus("98", OrderGroupStatus.ready_to_send, R.string.order_status_98, R.string.order_status_ready_to_send, R.drawable.circle_ym0));
        STATUS_MAP.put("99", new OrderStatus("99", OrderGroupStatus.waiting, R.string.order_status_99, R.string.order_status_waiting, R.drawable.circle_ym0));
        // Three-digit codes. Zero stripping lets "0100" resolve here, while "1000" does not match
        // at all.
        STATUS_MAP.put("100", new OrderStatus("100", OrderGroupStatus.other, R.string.order_status_100, R.string.order_status_other, R.drawable.circle_gm4));
        STATUS_MAP.put("200", new OrderStatus("200", OrderGroupStatus.authorized, R.string.order_status_200, R.string.order_status_authorized, R.drawable.circle_gm4));
        // Letter codes start here. They match only in upper case, and apart from trimming no
        // normalization applies to them.
        STATUS_MAP.put("AT", new OrderStatus("AT", OrderGroupStatus.in_progress, R.string.order_status_AT, R.string.order_status_in_progress, R.drawable.circle_ym0));
        STATUS_MAP.put("BD", new OrderStatus("BD", OrderGroupStatus.deleted_final, R.string.order_status_BD, R.string.order_status_deleted_final, R.drawable.circle_rm4));
        STATUS_MAP.put("BH", new OrderStatus("BH", OrderGroupStatus.deleted_history, R.string.order_status_BH, R.string.order_status_deleted_history, R.drawable.circle_rm4));
        STATUS_MAP.put("BM", new OrderStatus("BM", OrderGroupStatus.deleted_bulk, R.string.order_status_BM, R.string.order_status_deleted_bulk, R.drawable.circle_rm4));
        // circle_b2 is used only by this entry, so changing that drawable affects only "EC".
        STATUS_MAP.put("EC", new OrderStatus("EC", OrderGroupStatus.making, R.string.order_status_EC, R.string.order_status_making, R.drawable.circle_b2));
        STATUS_MAP.put("EJ", new OrderStatus("EJ", OrderGroupStatus.executed, R.string.order_status_EJ, R.string.order_status_executed, R.drawable.circle_gm4));
        STATUS_MAP.put("EL", new OrderStatus("EL", OrderGroupStatus.deleted_by_customer, R.string.order_status_EL, R.string.order_status_deleted_by_customer, R.drawable.circle_rm4));
        STATUS_MAP.put("EN", new OrderStatus("EN", OrderGroupStatus.sent, R.string.order_status_EN, R.string.order_status_sent, R.drawable.circle_gm4));
        STATUS_MAP.put("EP", new OrderStatus("EP", OrderGroupStatus.in_process, R.string.order_status_EP, R.string.order_status_in_process, R.drawable.circle_ym0));
        STATUS_MAP.put("ER", new OrderStatus("ER", OrderGroupStatus.error, R.string.order_status_ER, R.string.order_status_error, R.drawable.circle_rm4));
        STATUS_MAP.put("EX", new OrderStatus("EX", OrderGroupStatus.exported, R.string.order_status_EX, R.string.order_status_exported, R.drawable.circle_gm4));
        STATUS_MAP.put("FP", new OrderStatus("FP", OrderGroupStatus.partially_signed, R.string.order_status_FP, R.string.order_status_partially_signed, R.drawable.circle_ym0));
        STATUS_MAP.put("HO", new OrderStatus("HO", OrderGroupStatus.sent_signed, R.string.order_status_HO, R.string.order_status_sent_signed, R.drawable.circle_gm4));
        STATUS_MAP.put("LI", new OrderStatus("LI", OrderGroupStatus.listed, R.string.order_status_LI, R.string.order_status_listed, R.drawable.circle_gm4));
        STATUS_MAP.put("PA", new OrderStatus("PA", OrderGroupStatus.auditor_pending, R.string.order_status_PA, R.string.order_status_auditor_pending, R.drawable.circle_om0));
        STATUS_MAP.put("PC", new OrderStatus("PC", OrderGroupStatus.processed_ok, R.string.order_status_PC, R.string.order_status_processed_ok, R.drawable.circle_gm4));
        // "PD" and "PN" share circle_bm4 but belong to different groups, pending confection and
        // pending sending.
        STATUS_MAP.put("PD", new OrderStatus("PD", OrderGroupStatus.sending_confection_pending, R.string.order_status_PD, R.string.order_status_sending_confection_pending, R.drawable.circle_bm4));
        // "PE" shares the signed group with "51" but uses circle_gm4 where "51" uses circle_ym0.
        STATUS_MAP.put("PE", new OrderStatus("PE", OrderGroupStatus.signed, R.string.order_status_PE, R.string.order_status_signed, R.drawable.circle_gm4));
        STATUS_MAP.put("PF", new OrderStatus("PF", OrderGroupStatus.signature_pending, R.string.order_status_PF, R.string.order_status_signature_pending, R.drawable.circle_om0));
        STATUS_MAP.put("PL", new OrderStatus("PL", OrderGroupStatus.list_pending, R.string.order_status_PL, R.string.order_status_list_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("PN", new OrderStatus("PN", OrderGroupStatus.sending_pending, R.string.order_status_PN, R.string.order_status_sending_pending, R.drawable.circle_bm4));
        STATUS_MAP.put("PP", new OrderStatus("PP", OrderGroupStatus.processing_pending, R.string.order_status_PP, R.string.order_status_processing_pending, R.drawable.circle_ym0));
        // The group string resource name here, process_with_errors, differs from the enum constant
        // processed_with_errors, so renaming one does not rename the other.
        STATUS_MAP.put("PR", new OrderStatus("PR", OrderGroupStatus.processed_with_errors, R.string.order_status_PR, R.string.order_status_process_with_errors, R.drawable.circle_om0));
        // Four-letter PT codes. Each one has its own pt_ group, so every group holds exactly one
        // code.
        STATUS_MAP.put("PTAA", new OrderStatus("PTAA", OrderGroupStatus.pt_automated_authorization, R.string. order_status_PTAA, R.string.order_status_pt_automated_authorization, R.drawable.circle_gm4));
        STATUS_MAP.put("PTAG", new OrderStatus("PTAG", OrderGroupStatus.pt_manager_authorization, R.string.order_status_PTAG, R.string.order_status_pt_bank_manager_authorization, R.drawable.circle_gm4));
        STATUS_MAP.put("PTFT", new OrderStatus("PTFT", OrderGroupStatus.pt_file_added_to_bank, R.string.order_status_PTFT, R.string.order_status_pt_file_added_to_bank, R.drawable.circle_ym0));
        // circle_bm6 is used only by "PTOT".
        STATUS_MAP.put("PTOT", new OrderStatus("PTOT", OrderGroupStatus.pt_other, R.string.order_status_PTOT, R.string.order_status_pt_other, R.drawable.circle_bm6));
        STATUS_MAP.put("PTPE", new OrderStatus("PTPE", OrderGroupStatus.pt_existence_pending, R.string.order_status_PTPE, R.string.order_status_pt_existence_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("PTPP", new OrderStatus("PTPP", OrderGroupStatus.pt_test_pending, R.string.order_status_PTPP, R.string.order_status_pt_test_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("PTRE", new OrderStatus("PTRE", OrderGroupStatus.pt_structure_rejected, R.string.order_status_PTRE, R.string.order_status_pt_structure_rejected, R.drawable.circle_rm4));
        STATUS_MAP.put("PTRG", new OrderStatus("PTRG", OrderGroupStatus.pt_rejected_by_manager, R.string.order_status_PTRG, R.string.order_status_pt_rejected_by_manager, R.drawable.circle_rm4));
        // In the shown table, each of "PX", "RA", "RE" and "RF" is the only code in its group, so
        // here the group text and the group status are one-to-one with the code.
        STATUS_MAP.put("PX", new OrderStatus("PX", OrderGroupStatus.export_pending, R.string.order_status_PX, R.string.order_status_export_pending, R.drawable.circle_ym0));
        STATUS_MAP.put("RA", new OrderStatus("RA", OrderGroupStatus.rejected_by_subject, R.string.order_status_RA, R.string.order_status_rejected_by_subject, R.drawable.circle_rm4));
        STATUS_MAP.put("RE", new OrderStatus("RE", OrderGroupStatus.rejected_by_validations, R.string.order_status_RE, R.string.order_status_rejected_by_validations, R.drawable.circle_rm4));
        STATUS_MAP.put("RF", new OrderStatus("RF", OrderGroupStatus.rejected_by_date, R.string.order_status_RF, R.string.order_status_rejected_by_date, R.drawable.circle_rm4));
    }
}
