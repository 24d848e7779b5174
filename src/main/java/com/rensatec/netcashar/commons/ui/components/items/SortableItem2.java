/*
 * Defines a sort key for list rows. Keys are ordered by position alone, while equality and hashing
 * use all five fields.
 */
package com.rensatec.netcashar.commons.ui.components.items;

import android.view.View;

import com.rensatec.netcashar.commons.ui.base.BaseViewHelper;

import java.math.BigDecimal;

public class SortableItem2 extends BaseViewHelper {

    /**
     * No setter exists and neither constructor assigns position or description. Keys built here
     * therefore keep both null until something else in the class sets them.
     */
    public static class SortKey implements Comparable<SortKey> {
        
        private String reference;
        private BigDecimal amount;
        private String currency;
        private String description;
        private Integer position;
        
        public SortKey(String reference, BigDecimal amount, String currency) {
            
            this.reference = reference;
            this.amount    = amount;
            this.currency  = currency;
            
        }
        
        public SortKey(String reference) {
            this.reference = reference;
        }
        
        /**
         * Example: positions 2 and 5 give a negative result, 2 against a null position gives 1,
         * and null against null gives 0, so keys without a position sort first. A null other key
         * counts as having no position. Because only position is compared, two keys sharing a
         * position compare as 0 even when equals is false, and a sorted set or map would keep only
         * one of them.
         */
        public int compareTo(SortKey another) {
            
            Integer otherPosition = (another!=null)? another.getPosition() : null;
            
            if (position != null) {
                return (otherPosition != null) ? position.compareTo(otherPosition) : 1;
            } else {
                return (otherPosition != null) ? -1 : 0;
            }
        }

        /**
         * The getClass test makes a subclass instance never equal to a plain key.
         * BigDecimal.equals also compares scale, so amounts 1.0 and 1.00 are unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SortKey other = (SortKey) obj;
            if (amount == null) {
                if (other.amount != null) {
                    return false;
                }
            } else if (!amount.equals(other.amount)) {
                return false;
            }
            if (currency == null) {
                if (other.currency != null) {
                    return false;
                }
            } else if (!currency.equals(other.currency)) {
                return false;
            }
            if (position == null) {
                if (other.position != null) {
                    return false;
                }
            } else if (!position.equals(other.position)) {
                return false;
            }
            if (description == null) {
                if (other.description != null) {
                    return false;
                }
            } else if (!description.equals(other.description)) {
                return false;
            }
            if (reference == null) {
                if (other.reference != null) {
                    return false;
                }
            } else if (!reference.equals(other.reference)) {
                return false;
            }
            return true;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        /**
         * Hashes the same fields that equals compares, using the usual 31 multiplier, so equal
         * keys get equal hashes.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((amount == null) ? 0 : amount.hashCode());
            result = prime * result + ((currency == null) ? 0 : currency.hashCode());
            result = prime * result + ((position == null) ? 0 : position.hashCode());
            result = prime * result + ((description == null) ? 0 : description.hashCode());
            result = prime * result + ((reference == null) ? 0 : reference.hashCode());
            return result;
        }

        public String getCurrency() {
            return currency;
        }

        public Integer getPosition() {
            return position;
        }
        
        public String getDescription() {
            return description;
        }
        
        public String getReference() {
            return reference;
        }
    }
    
    /**
     * Returns false for every view, null included.
     */
    public static boolean isSortable(View view) {
        
        if (view != null) {
            view.getTag();
        }
        
        
        return false;
        
    }
}
