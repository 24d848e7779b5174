/*
 * Holds the public app configuration as one object tree, built in a single constructor call from
 * nested value types. Most nested types are plain holders, and five link types share a URL, a
 * trace flag and a trace method through a private base class. ContentType turns configuration
 * strings into enum values, falling back to UNKNOWN. The outer class adds a case-insensitive help
 * lookup, null-safe release-note shortcuts and a validity check that looks only at the legal
 * terms. Lists and maps are stored and returned as the very objects passed in, so callers share
 * them.
 */
package com.rensatec.netcashar.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Every outer field is set only by the constructor and there are no setters on this class, so
 * changing a value means building a new instance. Nested objects can still be changed through
 * their own setters or shared collections.
 */
public class PublicConfiguration {

	/**
	 * Publication date plus URL of the legal terms; the outer isValid treats a configuration as
	 * usable only when an instance exists here with a non-null date.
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

	/**
	 * Three boxed Integer timeouts, any of which may be null; unboxing a null one into an int
	 * throws NullPointerException, so callers must check first.
	 */
	public static class Timeouts {
		protected Integer loginRequest;
		protected Integer serviceRequest;
		protected Integer automaticPing;

		public Timeouts(Integer loginRequest, Integer serviceRequest, Integer automaticPing) {
			this.loginRequest = loginRequest;
			this.serviceRequest = serviceRequest;
			this.automaticPing = automaticPing;
		}

		public Integer getAutomaticPing() {
			return automaticPing;
		}

		public Integer getLoginRequest() {
			return loginRequest;
		}

		public Integer getServiceRequest() {
			return serviceRequest;
		}
		
	}

	/**
	 * Stores per-word, minimum and maximum milliseconds exactly as given; nothing here checks for
	 * null or that the minimum does not exceed the maximum, and nothing here combines them.
	 */
	public static class DropdownAlert {
		protected Integer millisecondsPerWord;
		protected Integer millisecondsMinimum;
		protected Integer millisecondsMaximum;

		public DropdownAlert(Integer millisecondsPerWord, Integer millisecondsMinimum, Integer millisecondsMaximum) {
			this.millisecondsPerWord = millisecondsPerWord;
			this.millisecondsMinimum = millisecondsMinimum;
			this.millisecondsMaximum = millisecondsMaximum;
		}

		public Integer getMillisecondsMaximum() {
			return millisecondsMaximum;
		}

		public Integer getMillisecondsMinimum() {
			return millisecondsMinimum;
		}

		public Integer getMillisecondsPerWord() {
			return millisecondsPerWord;
		}
	}

	/**
	 * Private base for InitialMessageAction, PublicHomeLink, PublicHomeBanner, MenuLink and
	 * HelpUrl, which each pass url, trace and traceMethod up through super. Being private, it can
	 * only be extended by types nested in this class.
	 */
	private static class TraceableUrlAction {
		protected String url;
		protected boolean trace;
		protected String traceMethod;

		public TraceableUrlAction(String url, boolean trace, String traceMethod) {
			this.url = url;
			this.trace = trace;
			this.traceMethod = traceMethod;
		}

		public boolean getTrace() {
			return trace;
		}

		public String getTraceMethod() {
			return traceMethod;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Same shape as LegalTerms; the outer getReleaseNotesDate and getReleaseNotesUrl read it
	 * behind a null check so callers need not test for it.
	 */
	public static class ReleaseNotes {
		protected Date publicationDate;
		protected String url;

		public ReleaseNotes(Date publicationDate, String url) {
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

	/**
	 * The actions list is kept by reference, so later changes the caller makes to that list show
	 * through getActions.
	 */
	public static class InitialMessage {
		protected String title;
		protected String message;
		protected List<InitialMessageAction> actions;

		public InitialMessage(String title, String message, List<InitialMessageAction> actions) {
			this.title = title;
			this.message = message;
			this.actions = actions;
		}

		public List<InitialMessageAction> getActions() {
			return actions;
		}

		public String getMessage() {
			return message;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * One type serves both the rooted-device and the debugging-device messages of the outer class;
	 * it is the InitialMessage shape plus an image URL, and it reuses InitialMessageAction for its
	 * buttons.
	 */
	public static class InsecureDeviceMessage {
		protected String title;
		protected String message;
		protected String imageUrl;
		protected List<InitialMessageAction> actions;

		public InsecureDeviceMessage(String title, String message, String imageUrl, List<InitialMessageAction> actions) {
			this.title = title;
			this.message = message;
			this.imageUrl = imageUrl;
			this.actions = actions;
		}

		public List<InitialMessageAction> getActions() {
			return actions;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getMessage() {
			return message;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * Constructor order differs from the other link types: description, url, contentType,
	 * appReference, title, then trace and traceMethod. Adjacent String arguments swap without a
	 * compile error.
	 */
	public static class InitialMessageAction extends TraceableUrlAction {
		protected String description;
		protected String appReference;
		protected ContentType contentType;
		protected String title;

		public InitialMessageAction(String description, String url, ContentType contentType, String appReference, String title, boolean trace,
				String traceMethod) {
			super(url, trace, traceMethod);
			this.description = description;
			this.contentType = contentType;
			this.appReference = appReference;
			this.title = title;
		}

		public String getAppReference() {
			return appReference;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public String getDescription() {
			return description;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * Argument order is description, imageUrl, url, trace, traceMethod, appReference, contentType,
	 * title; imageUrl and url are both Strings and sit side by side, so a swap still compiles.
	 */
	public static class PublicHomeLink extends TraceableUrlAction {
		protected String description;
		protected String imageUrl;
		protected String appReference;
		protected ContentType contentType;
		protected String title;

		public PublicHomeLink(String description, String imageUrl, String url, boolean trace, String traceMethod, String appReference, ContentType contentType, String title) {
			super(url, trace, traceMethod);
			this.description = description;
			this.imageUrl = imageUrl;
			this.appReference = appReference;
			this.contentType = contentType;
			this.title = title;
		}

		public String getAppReference() {
			return appReference;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public String getDescription() {
			return description;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * Like PublicHomeLink with a leading delayInSeconds. The outer class separately keeps
	 * publicHomeDefaultBannerTimeInMilliseconds in another unit, and nothing in this file chooses
	 * between the two.
	 */
	public static class PublicHomeBanner extends TraceableUrlAction {
		protected Integer delayInSeconds;
		protected String description;
		protected String imageUrl;
		protected String appReference;
		protected ContentType contentType;
		protected String title;

		public PublicHomeBanner(Integer delayInSeconds, String description, String imageUrl, String url, boolean trace, String traceMethod, String appReference,
				ContentType contentType, String title) {
			super(url, trace, traceMethod);
			this.delayInSeconds = delayInSeconds;
			this.description = description;
			this.imageUrl = imageUrl;
			this.appReference = appReference;
			this.contentType = contentType;
			this.title = title;
		}

		public String getAppReference() {
			return appReference;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public Integer getDelayInSeconds() {
			return delayInSeconds;
		}

		public String getDescription() {
			return description;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * Takes appReference before url and then three booleans in a row (publicScope, shakeGesture,
	 * trace); a positional mix-up there compiles and silently changes behaviour.
	 */
	public static class MenuLink extends TraceableUrlAction {
		protected String description;
		protected String imageUrl;
		protected String appReference;
		protected boolean publicScope;
		protected boolean shakeGesture;
		protected ContentType contentType;
		protected String title;

		public MenuLink(String description, String imageUrl, String appReference, String url, boolean publicScope, boolean shakeGesture, boolean trace,
				String traceMethod, ContentType contentType, String title) {
			super(url, trace, traceMethod);
			this.description = description;
			this.imageUrl = imageUrl;
			this.appReference = appReference;
			this.publicScope = publicScope;
			this.shakeGesture = shakeGesture;
			this.contentType = contentType;
			this.title = title;
		}

		public String getAppReference() {
			return appReference;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public String getDescription() {
			return description;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public boolean getPublicScope() {
			return publicScope;
		}

		public boolean getShakeGesture() {
			return shakeGesture;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * Wraps one URL; the field is private rather than protected like the other holders.
	 */
	public static class PublicDocument {
		private String url;

		public PublicDocument(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

	}

	/**
	 * Holds a single document, lopdPhoneMail, which may be null; the outer field storing this
	 * object is final.
	 */
	public static class PublicDocuments {
		private PublicDocument lopdPhoneMail;

		public PublicDocuments(PublicDocument lopdPhoneMail) {
			this.lopdPhoneMail = lopdPhoneMail;
		}

		public PublicDocument getLopdPhoneMail() {
			return lopdPhoneMail;
		}

	}

	/**
	 * Groups the three length rules with the OTP pattern; the getters spell OTP in capitals
	 * (getOTP, getOTPPattern).
	 */
	public static class Security {
		protected AccessPassword accessPassword;
		protected TransactionPassword transactionPassword;
		protected OTP otp;
		protected OTPPattern otpPattern;

		public Security(AccessPassword accessPassword, TransactionPassword transactionPassword, OTP otp, OTPPattern otpPattern) {
			this.accessPassword = accessPassword;
			this.transactionPassword = transactionPassword;
			this.otp = otp;
			this.otpPattern = otpPattern;
		}

		public AccessPassword getAccessPassword() {
			return accessPassword;
		}

		public OTP getOTP() {
			return otp;
		}

		public OTPPattern getOTPPattern() {
			return otpPattern;
		}

		public TransactionPassword getTransactionPassword() {
			return transactionPassword;
		}

	}

	/**
	 * AccessPassword, TransactionPassword and OTP have identical fields but are unrelated classes,
	 * so code written for one cannot accept another. Lengths are boxed and unchecked: either may
	 * be null, and min may exceed max.
	 */
	public static class AccessPassword {
		protected Integer minLength;
		protected Integer maxLength;
		protected String description;
		protected String descriptionType;

		public AccessPassword(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}

		public String getDescription() {
			return description;
		}

		public String getDescriptionType() {
			return descriptionType;
		}

		public Integer getMaxLength() {
			return maxLength;
		}

		public Integer getMinLength() {
			return minLength;
		}

	}

	/**
	 * Same four fields as AccessPassword, kept as a distinct type for transaction passwords.
	 */
	public static class TransactionPassword {
		protected Integer minLength;
		protected Integer maxLength;
		protected String description;
		protected String descriptionType;

		public TransactionPassword(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}

		public String getDescription() {
			return description;
		}

		public String getDescriptionType() {
			return descriptionType;
		}

		public Integer getMaxLength() {
			return maxLength;
		}

		public Integer getMinLength() {
			return minLength;
		}

	}

	/**
	 * Same four fields again, as a distinct type for one-time codes.
	 */
	public static class OTP {
		protected Integer minLength;
		protected Integer maxLength;
		protected String description;
		protected String descriptionType;

		public OTP(Integer minLength, Integer maxLength, String description, String descriptionType) {
			this.minLength = minLength;
			this.maxLength = maxLength;
			this.description = description;
			this.descriptionType = descriptionType;
		}

		public String getDescription() {
			return description;
		}

		public String getDescriptionType() {
			return descriptionType;
		}

		public Integer getMaxLength() {
			return maxLength;
		}

		public Integer getMinLength() {
			return minLength;
		}

	}

	/**
	 * Two Vectors stored as passed; the class does not check that they have equal length or pair
	 * entries by index, and the regular expressions are kept as raw strings, not compiled here.
	 */
	public static class OTPPattern {
		protected Vector<String> smsNumbers;
		protected Vector<String> regExps;

		public OTPPattern(Vector<String> smsNumbers, Vector<String> regExps) {
			this.smsNumbers = smsNumbers;
			this.regExps = regExps;
		}

		public Vector<String> getRegExps() {
			return regExps;
		}

		public Vector<String> getSmsNumbers() {
			return smsNumbers;
		}

	}

	/**
	 * location is the key the outer getHelpUrl matches against, case-insensitively; title is only
	 * stored. The constructor takes location first, then title, then url, all Strings.
	 */
	public static class HelpUrl extends TraceableUrlAction {
		protected String location;
		protected String title;
		protected ContentType contentType;

		public HelpUrl(String location, String title, String url, ContentType contentType, boolean trace, String traceMethod) {
			super(url, trace, traceMethod);
			this.location = location;
			this.title = title;
			this.contentType = contentType;
		}

		public ContentType getContentType() {
			return contentType;
		}

		public String getLocation() {
			return location;
		}

		public String getTitle() {
			return title;
		}

	}

	/**
	 * Nine values have a string key; UNKNOWN has none and is the fallback of both lookup methods.
	 */
	public enum ContentType {
		PRODUCT_FAMILY, WEB, PDF, VIDEO, APP, SERVICE, COMMAND, IN_APP_SCREEN, BROWSER, UNKNOWN;

		/**
		 * Filled once in the static block during class initialisation and not written anywhere
		 * else; keys are case-sensitive, so "pdf" maps to PDF while "PDF" does not.
		 */
		private static HashMap<String, ContentType> CONTENT_TYPE_STRING_TO_CONTENT_TYPE;

		static {
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE = new HashMap<String, ContentType>();

			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("productFamily", PRODUCT_FAMILY);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("web", WEB);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("pdf", PDF);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("app", APP);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("video", VIDEO);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("service", SERVICE);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("command", COMMAND);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("inAppScreen", IN_APP_SCREEN);
			CONTENT_TYPE_STRING_TO_CONTENT_TYPE.put("browser", BROWSER);
		}

		/**
		 * Any key not in the map, null included, gives UNKNOWN, because null was never put and
		 * HashMap.get then returns null. Example: "video" gives VIDEO, "Video" gives UNKNOWN.
		 */
		public static ContentType contentTypeFromContentTypeString(String contentTypeString) {
			ContentType contentType = CONTENT_TYPE_STRING_TO_CONTENT_TYPE.get(contentTypeString);
			return contentType == null ? UNKNOWN : contentType;
		}

		/**
		 * The default is kept only when the string is null or empty per TextUtils.isEmpty. A
		 * non-empty string always replaces it with the map result, even a null one, so an
		 * unmatched string gives UNKNOWN rather than the default. Examples: ("", WEB) gives WEB;
		 * ("xyz", WEB) gives UNKNOWN; (null, null) gives UNKNOWN.
		 */
		public static ContentType contentTypeFromContentTypeString(String contentTypeString, ContentType defaultContentType) {

			if (!TextUtils.isEmpty(contentTypeString)) {
				defaultContentType = CONTENT_TYPE_STRING_TO_CONTENT_TYPE.get(contentTypeString);
			}
			return defaultContentType == null ? UNKNOWN : defaultContentType;
		}
	}
	
	/**
	 * Plain holder of a support e-mail address and two pairs of account and URL-scheme strings,
	 * each stored as given.
	 */
	public static class About{
		private String supportEmail;
		private String twitter;
		private String twitterUrlScheme;
		private String facebook;
		private String facebookUrlScheme;
		
		public About(
				String supportEmail,
				String twitter,
				String twitterUrlScheme, 
				String facebook, 
				String facebookUrlScheme){
			this.supportEmail = supportEmail;
			this.twitter = twitter;
			this.twitterUrlScheme = twitterUrlScheme;
			this.facebook = facebook;
			this.facebookUrlScheme = facebookUrlScheme;			
		}

		public String getFacebook() {
			return facebook;
		}

		public String getFacebookUrlScheme() {
			return facebookUrlScheme;
		}

		public String getSupportEmail() {
			return supportEmail;
		}

		public String getTwitter() {
			return twitter;
		}

		public String getTwitterUrlScheme() {
			return twitterUrlScheme;
		}
		
	}
	
	/**
	 * The only nested type with setters, and every field has one; an instance returned by
	 * getWalletBubble can be changed in place, and every holder of the same configuration sees the
	 * change.
	 */
	public static class WalletBubble{
		
		private boolean productsGraph;
		private boolean productsCard;
		private boolean homeCards;
		private boolean cardDetail;
		private String walletHCEBubbleDescription;
		private String walletBubbleDescription;
		private String imageUrl;
		/**
		 * A platform Drawable kept beside imageUrl; the two are set independently, and nothing
		 * here loads one from the other or keeps them in step.
		 */
		private Drawable imageDrawable;
		private String url;
		private String appReference;
		
		public WalletBubble( boolean productsGraph, boolean productsCard, boolean homeCards, boolean cardDetail, String walletHCEBubbleDescription, String walletBubbleDescription, 
				String imageUrl, Drawable imageDrawable, String url, String appReference){

			this.productsGraph=productsGraph;
			this.productsCard=productsCard;
			this.homeCards=homeCards;
			this.cardDetail=cardDetail;
			this.walletHCEBubbleDescription=walletHCEBubbleDescription;
			this.walletBubbleDescription=walletBubbleDescription;
			this.imageUrl=imageUrl;
			this.imageDrawable=imageDrawable;
			this.url=url;
			this.appReference=appReference;
		}

		public String getAppReference() {
			
			return appReference;
		}

		public Drawable getImageDrawable() {
			
			return imageDrawable;
		}

		public String getImageUrl() {
			
			return imageUrl;
		}

		public String getUrl() {
			
			return url;
		}

		public String getWalletBubbleDescription() {
			
			return walletBubbleDescription;
		}

		public String getWalletHCEBubbleDescription() {
			
			return walletHCEBubbleDescription;
		}

		public boolean isCardDetail() {
			
			return cardDetail;
		}

		public boolean isHomeCards() {
			
			return homeCards;
		}

		public boolean isProductsCard() {
			
			return productsCard;
		}

		public boolean isProductsGraph() {
			
			return productsGraph;
		}

		public void setAppReference(String appReference) {
			
			this.appReference = appReference;
		}

		public void setCardDetail(boolean cardDetail) {
			
			this.cardDetail = cardDetail;
		}

		public void setHomeCards(boolean homeCards) {
			
			this.homeCards = homeCards;
		}

		public void setImageDrawable(Drawable imageDrawable) {
			
			this.imageDrawable = imageDrawable;
		}

		public void setImageUrl(String imageUrl) {
			
			this.imageUrl = imageUrl;
		}

		public void setProductsCard(boolean productsCard) {
			
			this.productsCard = productsCard;
		}

		public void setProductsGraph(boolean productsGraph) {
			
			this.productsGraph = productsGraph;
		}

		public void setUrl(String url) {
			
			this.url = url;
		}

		public void setWalletBubbleDescription(String walletBubbleDescription) {
			this.walletBubbleDescription = walletBubbleDescription;
		}

		public void setWalletHCEBubbleDescription(String walletHCEBubbleDescription) {
			this.walletHCEBubbleDescription = walletHCEBubbleDescription;
		}
	}	
	
	/**
	 * Holds an on/off flag, a boxed maximum severity level that may be null, two URL lists and a
	 * path-to-method map, all stored and returned as the same objects passed in.
	 */
	public static class Sink{
		
		private boolean useSink;
		private Integer maxSeverityLevel;
		
		private List<String> hydraUrls;
		private List<String> listenerUrls;
		
		/**
		 * Exposed as the concrete HashMap type, so callers of getPathToMethod can modify the
		 * shared map directly.
		 */
		private HashMap<String, String> pathToMethod;
		
		public Sink(boolean useSink, Integer maxSeverityLevel, List<String> hydraUrls, List<String> listenerUrls, HashMap<String, String> pathToMethod){
			this.useSink = useSink;
			this.maxSeverityLevel = maxSeverityLevel;
			this.hydraUrls = hydraUrls;
			this.listenerUrls = listenerUrls;
			this.pathToMethod = pathToMethod;
		}

		public List<String> getHydraUrls() {
			return hydraUrls;
		}

		public List<String> getListenerUrls() {
			return listenerUrls;
		}

		public Integer getMaxSeverityLevel() {
			return maxSeverityLevel;
		}

		public HashMap<String, String> getPathToMethod() {
			return pathToMethod;
		}

		public boolean getUseSink() {
			return useSink;
		}
	
	}

	/**
	 * Three of these fields are final (enrollment, publicHomeDefaultBannerTimeInMilliseconds,
	 * documents); the rest are not but have no setters, so in practice each is assigned once.
	 */
	private LegalTerms legalTerms;
	private Timeouts timeoutsInSeconds;
	private boolean bbvaGame;
	private boolean mat;
	private final boolean enrollment;
	private DropdownAlert dropdownAlert;
	private String bbvaPublicPhoneNumber;
	private String bbvaAdvancedContactCenter;
	private String bbvaPublicPhoneRequestManager;
	private String urlBBVAContigo;
	private ReleaseNotes releaseNotes;
	private InitialMessage initialMessage;
	private InsecureDeviceMessage rootedDeviceMessage;
	private InsecureDeviceMessage debuggingDeviceMessage;
	private List<PublicHomeLink> publicHomeLinks;
	private List<PublicHomeBanner> publicHomeBanners;
	private final Integer publicHomeDefaultBannerTimeInMilliseconds;
	private List<MenuLink> menuLinks;
	private final PublicDocuments documents;
	private Security security;
	/**
	 * The null initialiser is always overwritten by the constructor; the field stays null only
	 * when null is passed, a case getHelpUrl handles.
	 */
	private List<HelpUrl> helpUrls = null;
	private About about;
	private String lopdMultichannelContractText;
	private WalletBubble walletBubble;
	private boolean multichannelContract;
	private Sink sink;
	private boolean tealium;

	/**
	 * Takes twenty-seven positional arguments with long runs of the same type, such as the three
	 * booleans after timeoutsInSeconds and the four Strings after dropdownAlert, so a reordering
	 * compiles and swaps values. No argument is checked or copied.
	 */
	public PublicConfiguration(LegalTerms legalTerms, Timeouts timeoutsInSeconds, boolean bbvaGame, boolean mat, boolean enrollment, DropdownAlert dropdownAlert, String bbvaPublicPhoneNumber,
			String bbvaAdvancedContactCenter, String bbvaPublicPhoneRequestManager, String urlBBVAContigo, ReleaseNotes releaseNotes, InitialMessage initialMessage, InsecureDeviceMessage rootedDeviceMessage, InsecureDeviceMessage debuggingDeviceMessage , 
			List<PublicHomeLink> publicHomeLinks, List<PublicHomeBanner> publicHomeBanners, Integer publicHomeDefaultBannerTimeInMilliseconds, List<MenuLink> menuLinks, PublicDocuments documents, Security security, List<HelpUrl> helpUrls,
			About about, String lopdMultichannelContractText, WalletBubble walletBubble, boolean multichannelContract, Sink sink, boolean tealium) {
		this.legalTerms = legalTerms;
		this.timeoutsInSeconds = timeoutsInSeconds;
		this.bbvaGame = bbvaGame;
		this.mat = mat;
		this.enrollment = enrollment;
		this.dropdownAlert = dropdownAlert;
		this.bbvaPublicPhoneNumber = bbvaPublicPhoneNumber;
		this.bbvaAdvancedContactCenter = bbvaAdvancedContactCenter;
		this.bbvaPublicPhoneRequestManager = bbvaPublicPhoneRequestManager;
		this.urlBBVAContigo = urlBBVAContigo;
		this.releaseNotes = releaseNotes;
		this.initialMessage = initialMessage;
		this.rootedDeviceMessage = rootedDeviceMessage;
		this.debuggingDeviceMessage = debuggingDeviceMessage;
		this.publicHomeLinks = publicHomeLinks;
		this.publicHomeBanners = publicHomeBanners;
		this.publicHomeDefaultBannerTimeInMilliseconds = publicHomeDefaultBannerTimeInMilliseconds;
		this.menuLinks = menuLinks;
		this.documents = documents;
		this.security = security;
		this.helpUrls = helpUrls;
		this.about = about;
		this.lopdMultichannelContractText = lopdMultichannelContractText;
		this.walletBubble = walletBubble;
		this.multichannelContract = multichannelContract;
		this.sink = sink;
		this.tealium = tealium;
	}

	public About getAbout() {
		return about;
	}

	public String getBbvaAdvancedContactCenter() {
		return bbvaAdvancedContactCenter;
	}

	public boolean getBbvaGame() {
		return bbvaGame;
	}

	public String getBbvaPublicPhoneNumber() {
		return bbvaPublicPhoneNumber;
	}

	public String getBbvaPublicPhoneRequestManager() {
		return bbvaPublicPhoneRequestManager;
	}

	public InsecureDeviceMessage getDebuggingDeviceMessage() {
		return debuggingDeviceMessage;
	}

	public DropdownAlert getDropdownAlert() {
		return dropdownAlert;
	}

	public boolean getEnrollment() {
		return enrollment;
	}

	/**
	 * Linear search for the first HelpUrl whose location, not whose title, equals the argument
	 * ignoring case. The loop condition stops at the first match, so with duplicate locations the
	 * earliest entry wins. Returns null when the list or argument is null or nothing matches; an
	 * entry with a null location never matches, since equalsIgnoreCase(null) is false. Example:
	 * "Login" finds an entry whose location is "LOGIN".
	 */
	public HelpUrl getHelpUrl(String title) {
		HelpUrl helpUrl = null;
		if (helpUrls != null && title != null) {
			int size = helpUrls.size();
			for (int i = 0; i < size && helpUrl == null; i++) {
				HelpUrl actual = helpUrls.get(i);
				if (title.equalsIgnoreCase(actual.getLocation())) {
					helpUrl = actual;
				}
			}
		}
		return helpUrl;
	}

	public List<HelpUrl> getHelpUrls() {
		return helpUrls;
	}

	public InitialMessage getInitialMessage() {
		return initialMessage;
	}

	public LegalTerms getLegalTerms() {
		return legalTerms;
	}

	public String getLopdMultichannelContractText() {
		return lopdMultichannelContractText;
	}
	
	public boolean getMat() {
		return mat;
	}

	public List<MenuLink> getMenuLinks() {
		return menuLinks;
	}

	public PublicDocuments getPublicDocuments() {
		return documents;
	}

	public List<PublicHomeBanner> getPublicHomeBanners() {
		return publicHomeBanners;
	}

	public Integer getPublicHomeDefaultBannerTimeInMilliseconds() {
		return publicHomeDefaultBannerTimeInMilliseconds;
	}

	public List<PublicHomeLink> getPublicHomeLinks() {
		return publicHomeLinks;
	}

	public ReleaseNotes getReleaseNotes() {
		return releaseNotes;
	}

	/**
	 * Null when releaseNotes is null, otherwise its date, which may itself be null.
	 */
	public Date getReleaseNotesDate() {
		return releaseNotes != null ? releaseNotes.getPublicationDate() : null;
	}

	/**
	 * Null when releaseNotes is null, otherwise its URL, which may itself be null.
	 */
	public String getReleaseNotesUrl() {
		return releaseNotes != null ? releaseNotes.getUrl() : null;
	}

	public InsecureDeviceMessage getRootedDeviceMessage() {
		return rootedDeviceMessage;
	}

	public Security getSecurity() {
		return security;
	}

	public Sink getSink() {
		return sink;
	}

	public boolean getTealium() {
		return tealium;
	}
	
	public Timeouts getTimeoutsInSeconds() {
		return timeoutsInSeconds;
	}
	
	public String getUrlBBVAContigo() {
		return urlBBVAContigo;
	}

	public WalletBubble getWalletBubble() {
		return walletBubble;
	}

	public boolean isMultichannelContract() {
		return multichannelContract;
	}
	
	/**
	 * Valid only when legal terms exist and carry a publication date; no other field is checked,
	 * so a configuration with null timeouts or security still passes.
	 */
	public boolean isValid() {
		return legalTerms != null && legalTerms.getPublicationDate() != null;
	}
}
