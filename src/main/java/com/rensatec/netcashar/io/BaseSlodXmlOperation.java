package com.rensatec.netcashar.io;

import com.rensatec.netcashar.core.AppComponents;

import app.xml.ElementDescription;
import app.xml.ParserConfig;

import org.xml.sax.SAXException;

/**
 * 
 * Base class for SLOD XML operations, whose responses carry a return code and a user ticket.
 * 
 */
public abstract class BaseSlodXmlOperation extends BaseXmlOperation {

	private static final String EAI0000_CODE = "EAI0000";
	private static final String EAI0008_CODE = "EAI0008";
	private static final String EAI0036_CODE = "EAI0036";

	// Configuration for the reception of a default response
	private static ParserConfig RESPONSE_DECLARATION;

	static {
		
		// The default layout expects an "eailSalida" root with "codigoRetorno" and "ticketUsuario"
		// children.
		RESPONSE_DECLARATION = new ParserConfig(new ElementDescription[] { new ElementDescription("eailSalida",
				new ElementDescription[] { new ElementDescription("codigoRetorno"),
						new ElementDescription("ticketUsuario") }) });
	}

	protected String userTicket;

	public BaseSlodXmlOperation(AppComponents toolbox) {
		super(toolbox, RESPONSE_DECLARATION);
	}

	public BaseSlodXmlOperation(AppComponents toolbox, ParserConfig config) {
		super(toolbox, config);
	}

	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();

		// Runs after super.endDocument, so the whole document has been parsed first.
		processResponse();
	}

	public String getUserTicket() {
		
		return this.userTicket;
	}

	/**
	 * Override this if there is a different method to process responses.
	 */
	protected void processResponse() {
		

		// A prior error, a missing root or a different root name skips all checks, leaving
		// userTicket null.
		if (!this.hasError && this.rootElement != null && "eailSalida".equals(this.rootElement.getLocalName())) {

			String result = this.rootElement.getChildText("codigoRetorno");

			// Any return code other than "ok" (case-insensitive) is an error
			this.hasError = result == null || !result.equalsIgnoreCase("ok");

			if (this.hasError) {

				// The raw code is kept, which is null when the element is absent.
				this.errorCode = result;
			}

			// The ticket is read even when the return code marks an error.
			this.userTicket = this.rootElement.getChildText("ticketUsuario");
		}
	}
}
