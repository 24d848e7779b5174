/*
 * Groups the app's version-related content as a mutable bean: banner, contact list, customer
 * service and feedback links, legal terms, two walkthroughs and a parsed Version. Each part is a
 * nested static class. Banner, ContactData and Walkthrough have no-arg constructors and setters,
 * so they can be filled field by field. CustomerService, Feedback and LegalTerms are set only
 * through their constructors.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;
import java.util.Date;

public class VersionConfiguration {

    /**
     * Pairs an image address with the address to open when the banner is used. Both may be null
     * when built with the no-arg constructor.
     */
    public static class Banner {
        private String imageUrl;
        private String destinationUrl;

        public Banner() {

        }

        public Banner(String imageUrl, String destinationUrl) {
            this.imageUrl = imageUrl;
            this.destinationUrl = destinationUrl;
        }

        public String getDestinationUrl() {
            return destinationUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setDestinationUrl(String destinationUrl) {
            this.destinationUrl = destinationUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    public static class ContactData {
        private String phoneNumber;

        private String contactDataType;

        private String additionalInfo;

        public ContactData() {

        }

        public ContactData(String phoneNumber, String contactDataType, String additionalInfo) {
            this.phoneNumber = phoneNumber;
            this.contactDataType = contactDataType;
            this.additionalInfo = additionalInfo;
        }

        public String getAdditionalInfo() {
            return additionalInfo;
        }

        /**
         * Returns the value stored as contactDataType by the constructor or setContactDataType. No
         * other getter exposes that field.
         */
        public String getCountryDescription() {
            return contactDataType;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setAdditionalInfo(String additionalInfo) {
            this.additionalInfo = additionalInfo;
        }

        public void setContactDataType(String contactDataType) {
            this.contactDataType = contactDataType;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Has no setters and no no-arg constructor, so title and url are fixed once built; Feedback
     * follows the same pattern.
     */
    public static class CustomerService {
        protected String title;
        protected String url;

        public CustomerService(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Feedback {
        protected String title;
        protected String url;

        public Feedback(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Fixed at construction. publicationDate is stored as given, with no check for null.
     */
    public static class LegalTerms {
        protected Date publicationDate;
        protected String url;

        public LegalTerms(Date publicationDate, String url) {
            this.publicationDate = publicationDate;
            this.url = url;
        }

        public Date getPublicationDate() {
            return publicationDate;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Walkthrough {
        /**
         * A non-static inner class, so every Slide is bound to the Walkthrough that creates it.
         * addSlide supplies that enclosing instance.
         */
        public class Slide {
            private String title;
            private String imageUrl;
            private String footnote;

            public Slide() {

            }

            public Slide(String title, String imageUrl, String footnote) {
                this.title = title;
                this.imageUrl = imageUrl;
                this.footnote = footnote;
            }

            public String getFootnote() {
                return footnote;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getTitle() {
                return title;
            }

            public void setFootnote(String footnote) {
                this.footnote = footnote;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        private ArrayList<Slide> slidesList;
        private Date date;
        private String version;

        /**
         * Only this constructor starts with an empty list; date and version stay null.
         */
        public Walkthrough() {
            slidesList = new ArrayList<>();
        }

        /**
         * Leaves slidesList null. getSlidesList returns null for such an instance until addSlide
         * creates the list.
         */
        public Walkthrough(Date date, String version) {
            this.date = date;
            this.version = version;
        }

        /**
         * Creates the list on first use, which covers instances built with the dated constructor.
         * Slides keep insertion order.
         */
        public void addSlide(String title, String imageUrl, String footnote) {
            if (slidesList == null) {
                slidesList = new ArrayList<>();
            }

            Slide slide = new Slide(title, imageUrl, footnote);

            slidesList.add(slide);
        }

        public Date getDate() {
            return date;
        }

        /**
         * Returns the live list, not a copy, so callers that add or remove entries change this
         * walkthrough directly.
         */
        public ArrayList<Slide> getSlidesList() {
            return slidesList;
        }

        public String getVersion() {
            return version;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    private Banner banner;
    private ArrayList<ContactData> contactList;
    private CustomerService customerService;
    /**
     * Both walkthrough fields use the same Walkthrough type and are set and read independently.
     */
    private Walkthrough dynamicWalkthrough;
    private Feedback feedback;
    private LegalTerms legalTerms;
    private Walkthrough staticWalkthrough;
    /**
     * Holds the parsed Version, so callers can compare versions with compareTo rather than compare
     * strings.
     */
    private Version version;

    public Banner getBanner() {
        return banner;
    }

    /**
     * Returns the stored list itself and may be null until setContactList is called.
     */
    public ArrayList<ContactData> getContactList() {
        return contactList;
    }

    public CustomerService getCustomerService() {
        return customerService;
    }

    public Walkthrough getDynamicWalkthrough() {
        return dynamicWalkthrough;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public LegalTerms getLegalTerms() {
        return legalTerms;
    }

    public Walkthrough getStaticWalkthrough() {
        return staticWalkthrough;
    }

    public Version getVersion() {
        return version;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setContactList(ArrayList<ContactData> contactList) {
        this.contactList = contactList;
    }

    public void setCustomerService(CustomerService customerService) {
        this.customerService = customerService;
    }

    public void setDynamicWalkthrough(Walkthrough dynamicWalkthrough) {
        this.dynamicWalkthrough = dynamicWalkthrough;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public void setLegalTerms(LegalTerms legalTerms) {
        this.legalTerms = legalTerms;
    }

    public void setStaticWalkthrough(Walkthrough staticWalkthrough) {
        this.staticWalkthrough = staticWalkthrough;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
