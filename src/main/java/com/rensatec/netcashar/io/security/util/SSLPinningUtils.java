/*
 * Picks one server's pinning record by environment and turns its public key fingerprints into
 * string arrays, either as algorithm/base64 pairs or as uppercase fingerprints, logging each entry
 * at debug level. The methods share no state.
 */
package com.rensatec.netcashar.io.security.util;

import android.util.Log;

import com.rensatec.netcashar.io.security.model.PublicKeyFingerprint;
import com.rensatec.netcashar.io.security.model.ServerEnvironment;
import com.rensatec.netcashar.io.security.model.ServerPinningInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SSLPinningUtils {

	/**
	 * Requires servers to be sorted by environment in the order the comparator uses; if nothing
	 * matches, binarySearch returns a negative index and servers.get then throws
	 * IndexOutOfBoundsException.
	 */
	public static ServerPinningInfo findServerByEnvironment(List<ServerPinningInfo> servers, ServerEnvironment environment) {
		
		Comparator<ServerPinningInfo> comparator = new Comparator<ServerPinningInfo>() {
			
			@Override
			public int compare(ServerPinningInfo object1, ServerPinningInfo object2) {
				return object1.getEnvironment().compareTo(object2.getEnvironment());
			}
		};
		
		ServerPinningInfo searchedValue = new ServerPinningInfo();
		searchedValue.setEnvironment(environment.getValue());
		
		int index = Collections.binarySearch(servers, searchedValue, comparator);
		
		return servers.get(index);
	}

	public static String[] getPinningPublicKeyArray(ServerPinningInfo server) {
		List<String> list = new ArrayList<>();
		for (PublicKeyFingerprint info: server.getPinningInfo().getPinningNode().getPublicKeyFingerprint()) {
			Log.d("[SSLPinningUtils]", "Added : " + info.getAlgorithm().toLowerCase() + "/" + info.getFingerprintBase64() );
			// Algorithm SHA256 with base64 fingerprint AbC= becomes sha256/AbC=; only the
			// algorithm part is lowercased.
			list.add(info.getAlgorithm().toLowerCase() + '/' + info.getFingerprintBase64());
		}
		return list.toArray(new String[0]);
	}

	public static String[] getPinningPublicKeyArrayHex(ServerPinningInfo server) {
		List<String> list = new ArrayList<>();
		for (PublicKeyFingerprint info: server.getPinningInfo().getPinningNode().getPublicKeyFingerprint()) {
			Log.d("[SSLPinningUtils]", "PPK : " + info.getFingerprint().toUpperCase());
			// Only case is normalised here; the fingerprint text is otherwise passed through
			// unchanged.
			list.add(info.getFingerprint().toUpperCase());
		}
		return list.toArray(new String[0]);
	}
}
