/*
 * Builds and caches an OkHttp CertificatePinner from the server pinning configuration held by
 * FirebaseManager. getInstance returns a lazily created singleton.
 * getClementeServicesCertificatePinner defaults the environment to PRODUCTION, looks up that
 * environment's entry through SSLPinningUtils and pins the entry's public keys for each of its URL
 * wildcards. Once a pinner is built, it is cached, and later calls return it without reading the
 * configuration or the environment again.
 */
package com.rensatec.netcashar.io.security;

import android.content.Context;
import android.util.Log;

import com.rensatec.netcashar.io.firebase.FirebaseManager;
import com.rensatec.netcashar.io.security.model.ServerEnvironment;
import com.rensatec.netcashar.io.security.model.ServerPinningInfo;
import com.rensatec.netcashar.io.security.model.ServersPinningInfo;
import com.rensatec.netcashar.io.security.util.SSLPinningUtils;

import okhttp3.CertificatePinner;

public class CertificatePinningFactory{

	private static CertificatePinningFactory instance = null;
	
	private CertificatePinner clementeServicesCertificatePinner;
	
	private Context context;

	private CertificatePinningFactory(Context context) {
		this.context = context;

	}

	/**
	 * Returns null if any step throws; the error is only logged. Because a null result is not
	 * cached, the next getClementeServicesCertificatePinner call tries to build the pinner again.
	 */
	private CertificatePinner createCertificatePinner(ServerEnvironment serverEnvironment, ServersPinningInfo serverPinningInfo) {
		CertificatePinner certificatePinner = null;
		try {
			ServerPinningInfo serverPinningInf = SSLPinningUtils.findServerByEnvironment(serverPinningInfo.getServerPinningInfos(), serverEnvironment);
			String[] publickeyarray = SSLPinningUtils.getPinningPublicKeyArray(serverPinningInf); 
			CertificatePinner.Builder lb = new CertificatePinner.Builder();
			for (String url : serverPinningInf.getUrlWildcards()) {
				// Every wildcard receives the same full array of public keys from the matched
				// entry.
				lb.add(url, publickeyarray);
			}
			certificatePinner = lb.build();
		} catch (Exception e) {
			Log.e("[CertificatePinner]", "Error : " + e.getMessage());
		}
		return certificatePinner;
	}

	/**
	 * Keeps the context from the first call; later calls ignore their argument and return the
	 * existing instance.
	 */
	public static CertificatePinningFactory getInstance(Context context){
		if (instance == null){
			instance = new CertificatePinningFactory(context);
		}
		return instance;
	}

	public CertificatePinner getClementeServicesCertificatePinner(ServerEnvironment serverEnvironment){
		if (serverEnvironment == null){
			serverEnvironment = ServerEnvironment.PRODUCTION;
		}
		if (clementeServicesCertificatePinner == null){
			clementeServicesCertificatePinner = createCertificatePinner(serverEnvironment, FirebaseManager.getInstance().getServers_pinning_info());
		}
		return clementeServicesCertificatePinner;
	}

}
