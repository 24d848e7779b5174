/*
 * Wraps a list of TokenSw entries together with the return code and error text kept by the parent
 * response.
 */
package com.rensatec.netcashar.model;

import java.util.ArrayList;

public class TokenListResponse extends TokenSwResponse {

	private ArrayList<TokenSw> tokenList;

	public TokenListResponse(ArrayList<TokenSw> list, int returnCode, String errorDescription){
		super(returnCode, errorDescription);
		this.tokenList = list;
	}

	public ArrayList<TokenSw> getTokenList() {
		return tokenList;
	}

	/**
	 * True only when the return code is RC_OK and the list is non-null and non-empty.
	 */
	public boolean hasToken(){
		return (isOk() && tokenList != null && tokenList.size() > 0);			
	}
}
