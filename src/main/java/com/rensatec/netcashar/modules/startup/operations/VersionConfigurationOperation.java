/*
 * Fetches the public version configurations with a GET request and parses them into a list of
 * VersionConfiguration objects. The constructor marks the operation cacheable and allows it to
 * fall back on cached contents when the request fails. setup() sets the notification name, the GET
 * method and the target URL. processResponse() checks the base result, then walks data,
 * appConfiguration, versions and the version array, building one configuration per entry through
 * the static parse helpers, each of which returns null when its JSON object is missing.
 */
package com.rensatec.netcashar.modules.startup.operations;

import app.crypto.HttpClient;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.io.BaseNetcashJsonOperation;
import com.rensatec.netcashar.io.utils.NetCashJSONParser;
import com.rensatec.netcashar.model.Version;
import com.rensatec.netcashar.model.VersionConfiguration;
import com.rensatec.netcashar.model.VersionConfiguration.Banner;
import com.rensatec.netcashar.model.VersionConfiguration.ContactData;
import com.rensatec.netcashar.model.VersionConfiguration.CustomerService;
import com.rensatec.netcashar.model.VersionConfiguration.Feedback;
import com.rensatec.netcashar.model.VersionConfiguration.LegalTerms;
import com.rensatec.netcashar.model.VersionConfiguration.Walkthrough;
import com.rensatec.netcashar.util.Tools;

import java.util.ArrayList;
import java.util.Date;

import app.xml.JsonResponseBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This operation holds the logic for retrieving the public version
 * configurations. This class also parses the obtained values.
 */
public class VersionConfigurationOperation extends BaseNetcashJsonOperation {

	/**
	 * Null until a response with a root object is processed; after that it is always a list,
	 * possibly empty, because parseConfigurations always creates one.
	 */
	private ArrayList<VersionConfiguration> versionConfigurations;

	/**
	 * Creates a new instance right by receiving the context and the language code.
	 *
	 * @param tools        An instance with the basic tools for the operation to operate.
	 * @param languageCode The language code.
	 */
	public VersionConfigurationOperation(AppComponents tools, String languageCode) {
		super(tools, "RetrieveVersionConfigurationOperation");
		// Set in the constructor rather than in setup(), so both flags already hold when the base
		// operation reads them.
		this.cacheable = true;
		this.useCachedContentsOnFailure = true;
	}

	/**
	 * Returns null when the banner object is missing; otherwise a Banner built from the image URL
	 * and the destination URL.
	 */
	private static Banner parseBanner(JSONObject bannerObject) {
		Banner result = null;
		if (bannerObject != null) {
			final String imageUrl = JsonResponseBase.optString(bannerObject, "imageBannerUrl");
			final String destinationUrl = JsonResponseBase.optString(bannerObject, "urlBanner");
			result = new Banner(imageUrl, destinationUrl);
		}
		return result;
	}

	/**
	 * Reads the list nested under "contactos" and then "contacto". Returns null when either level
	 * is missing, but an empty list when the array exists and has no object entries; entries that
	 * are not objects are skipped.
	 */
	private static ArrayList<ContactData> parseContactList(JSONObject contactsObject) {
		ArrayList<ContactData> result = null;
		if (contactsObject != null) {
			JSONObject innerContactsObject = contactsObject.optJSONObject("contactos");
			if (innerContactsObject != null) {
				final JSONArray contactArray = NetCashJSONParser.optJSONArray(innerContactsObject, "contacto");
				if (contactArray != null) {
					result = new ArrayList<ContactData>();
					final int contactCount = contactArray.length();
					for (int i = 0; i < contactCount; i++) {
						final JSONObject contactObject = contactArray.optJSONObject(i);
						if (contactObject != null) {
							final String bbvaLine = JsonResponseBase.optString(contactObject, "bbvaLine");
							final String country = JsonResponseBase.optString(contactObject, "descPaisContacto");
							final String additionalInfo = JsonResponseBase.optString(contactObject, "informacionAdicional");
							final ContactData contact = new ContactData(bbvaLine, country, additionalInfo);
							result.add(contact);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Unlike most of the other parsers, this one calls JSONObject.optString directly, which
	 * returns an empty string rather than null for an absent key.
	 */
	private static CustomerService parseCustomerService(JSONObject customerServiceObject) {
		CustomerService result = null;
		if (customerServiceObject != null) {
			final String title = customerServiceObject.optString("titulo");
			final String url = customerServiceObject.optString("urlServicioAtencionAlCliente");
			result = new CustomerService(title, url);
		}
		return result;
	}

	/**
	 * Same shape as parseCustomerService: absent keys give empty strings, and only a missing
	 * object gives null.
	 */
	private static Feedback parseFeedback(JSONObject feedbackObject) {
		Feedback result = null;
		if (feedbackObject != null) {
			final String title = feedbackObject.optString("titulo");
			final String url = feedbackObject.optString("urlDanosTuOpinion");
			result = new Feedback(title, url);
		}
		return result;
	}

	/**
	 * Never returns null: a missing data, appConfiguration, versions or version level yields an
	 * empty list. Entries that are not JSON objects make parseVersionConfiguration return null and
	 * are dropped, so a four-entry array containing one string gives three configurations.
	 */
	private static ArrayList<VersionConfiguration> parseConfigurations(JSONObject rootObject) {
		final ArrayList<VersionConfiguration> result = new ArrayList<VersionConfiguration>();
		if (rootObject != null) {
			JSONObject dataObj = rootObject.optJSONObject("data");
			if (dataObj != null) {
				final JSONObject appConfigObj = dataObj.optJSONObject("appConfiguration");
				if (appConfigObj != null) {
					JSONObject versionsObject = appConfigObj.optJSONObject("versions");
					if (versionsObject != null) {
						JSONArray versionArray = NetCashJSONParser.optJSONArray(versionsObject, "version");
						if (versionArray != null) {
							final int versionCount = versionArray.length();
							for (int index = 0; index < versionCount; index++) {
								final VersionConfiguration versionConfiguration =
										parseVersionConfiguration(versionArray.optJSONObject(index));
								if (versionConfiguration != null) {
									result.add(versionConfiguration);
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	private static LegalTerms parseLegalTerms(JSONObject termsObject) {
		LegalTerms result = null;
		if (termsObject != null) {
			// The date is read with an explicit day/month/year pattern, unlike the walkthrough
			// date, which uses the two-argument optDate.
			final Date creationDate = NetCashJSONParser.optDate(termsObject, "dd/MM/yyyy", "fecha");
			final String termsUrl = JsonResponseBase.optString(termsObject, "urlAvisoLegal");
			result = new LegalTerms(creationDate, termsUrl);
		}
		return result;
	}

	private void setGetMethod() {
		method = HttpClient.GET_METHOD;
	}

	private void buildRequest() {
		// Don't do anything for this method.
	}

	private void setupTargetUrl() {
		url = setupBaseUrl(1);
		Tools.logWarning(notificationToPost, "Target URL: " + url);
	}

	/**
	 * Returns null only for a null object. When "num" reads as null, no parse is attempted and the
	 * version stays null. Each sub-object is parsed on its own, so any of the banner, walkthrough,
	 * contacts, legal terms, feedback and customer service can be null while the others are set.
	 */
	private static VersionConfiguration parseVersionConfiguration(JSONObject configurationObject) {
		VersionConfiguration versionConfiguration = null;
		if (configurationObject != null) {
			final String versionStr = JsonResponseBase.optString(configurationObject, "num");
			Version version = null;
			if (versionStr != null) {
				version = Version.parse(versionStr);
			}
			final Banner banner = parseBanner(configurationObject.optJSONObject("homeBanner"));
			final Walkthrough walkthrough = parseWalkthrough(configurationObject.optJSONObject("walkthrough"));
			final ArrayList<ContactData> contactList = parseContactList(configurationObject.optJSONObject("contactaBBVA"));
			final LegalTerms legalTerms = parseLegalTerms(configurationObject.optJSONObject("avisoLegal"));
			final Feedback feedback = parseFeedback(configurationObject.optJSONObject("danosTuOpinion"));
			final CustomerService customerService = parseCustomerService(configurationObject.optJSONObject("urlServicioAtencionCliente"));

			versionConfiguration = new VersionConfiguration();
			versionConfiguration.setVersion(version);
			versionConfiguration.setBanner(banner);
			// The walkthrough parsed here fills the dynamic slot; the static walkthrough comes
			// from a separate operation and is set on the configuration later by StartupProcess.
			versionConfiguration.setDynamicWalkthrough(walkthrough);
			versionConfiguration.setContactList(contactList);
			versionConfiguration.setLegalTerms(legalTerms);
			versionConfiguration.setFeedback(feedback);
			versionConfiguration.setCustomerService(customerService);
		}

		return versionConfiguration;
	}

	/**
	 * Parses the same way as the static walkthrough operation: null for a null object, otherwise
	 * date, version and one slide per object entry of slides.slide.
	 */
	private static Walkthrough parseWalkthrough(JSONObject rootObject) {
		VersionConfiguration.Walkthrough result = null;
		if (rootObject != null) {
			final Date creationDate = NetCashJSONParser.optDate(rootObject, "fecha");
			final String version = JsonResponseBase.optString(rootObject, "version");
			result = new VersionConfiguration.Walkthrough(creationDate, version);
			final JSONObject slidesObj = rootObject.optJSONObject("slides");
			if (slidesObj != null) {
				final JSONArray walkthroughArr = slidesObj.optJSONArray("slide");
				if (walkthroughArr != null) {
					final int slidesCount = walkthroughArr.length();
					for (int index = 0; index < slidesCount; index++) {
						final JSONObject walkthroughObj = walkthroughArr.optJSONObject(index);
						if (walkthroughObj != null) {
							final String title = JsonResponseBase.optString(walkthroughObj, "title");
							final String image = JsonResponseBase.optString(walkthroughObj, "image");
							final String footnote = JsonResponseBase.optString(walkthroughObj, "footnote");
							result.addSlide(title, image, footnote);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Obtains the parsed version configurations.
	 *
	 * @return An array with the parsed version configurations.
	 */
	public ArrayList<VersionConfiguration> getVersionConfigurations() {
		return versionConfigurations;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {
			processResult(rootObject);
			// Replaces any earlier list; when the root object is null, the field keeps its
			// previous value.
			versionConfigurations = parseConfigurations(rootObject);
		}
	}

	@Override
	public void setup() {
		super.setup();
		// StartupProcess matches this exact string before it reads the parsed configurations, so
		// the two must stay equal.
		notificationToPost = "RetrieveVersionConfigurationOperation";
		setGetMethod();
		setupTargetUrl();
		buildRequest();
	}
}
