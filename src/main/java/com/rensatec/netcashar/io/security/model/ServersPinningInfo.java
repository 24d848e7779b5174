/*
 * Root of the pinning configuration: a Gson-mapped list of servers under "servers" plus a built-in
 * table from host to hex fingerprints. getPinnedCertificates flattens the server list into a map
 * from each URL wildcard to its server's fingerprints, and returns the built-in table whenever
 * that map comes out empty. An instance from empty() has no servers, so its pinned-certificates
 * map is always the built-in table.
 */
package com.rensatec.netcashar.io.security.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class ServersPinningInfo implements Serializable {

	private static final long serialVersionUID = 3506683027079119183L;
	
	/**
	 * Built-in pins per host, filled by the instance initializer of an anonymous HashMap subclass.
	 * The map and its arrays are shared: getPinnedCertificates returns this same object, so any
	 * change made through it alters the fallback for every instance.
	 */
	public static Map<String, String[]> DEFAULT_PINNED_CERTIFICATES = new HashMap<String, String[]>() {
		{
			put("www.corporate-bank.example", new String[] { "2A739C0854FCA31C7711A23D9F0E9427B2AB9B59CDDA7E4CEBD88296D00F86C2",
					"BCF8577921713F92B3DF679E557FD755530346CB51F5ED1D495FBC555F0CE600" });

			put("mobile.corporate-bank.example",
					new String[] { "8C64AAB779C5659B2400B8BEB3D3E370832884E57ECCF0656CD929193991C9DC" });

			put("api.bank-group.example", new String[] { "664C2CCB981D266CD5374C2E1DD8F99D22E64E8B8CE7C3CE9385BD98F065EB3A" });

			put("www.bank-group.example", new String[] { "1675FF6BF3CC2126206F833005226B8FE7FB12E2096C7DE73CD58C94F1D5B725" });

			put("www.regional-bank.example",
					new String[] { "65534171776DFE7F28380488232EDC79ADA6BB9A61924CA1EDFB350336B4A700",
							"FCE437D47E0BE4AC7AFF6084DF8CBCD41BEB21F075D47BB4EE1DD2109725B3A4",
							"CD422B691368FB826801803B44E7968C046D228378AC811B0A97C24504FA37A0",
							"EC8692981C28230FCEBE7CEF445D46DD46CCB17ED097CDD63D9F991FF96AD76A",
							"679FF646D597AC2BEF26C2D7759E2DF4711A560DB57BD02173350B9FDB668383",
							"BD0A75E97D376780E204B6FD5DD43C80880B564BA1FD07C08614D26B3AA0159A",
							"36475618FBC6D53623E9A1317687EC5D08DB85CD015E4F81322329A79907B5EB",
							"D7D22EEA27C4EB66488A00184E01ED8E0999A85F2EAE9603267F35C55D94D15D" });
		}
	};

	@SerializedName("servers")
	private List<ServerPinningInfo> serverPinningInfos = new ArrayList<ServerPinningInfo>();

	public static ServersPinningInfo empty() {
		return new ServersPinningInfo();
	}

	/**
	 * Collects the hex fingerprint of each key in list order. toArray yields Object[], so copyOf
	 * with String[].class produces the typed array. An empty list gives an empty array.
	 */
	private String[] getFingerPrintList(List<PublicKeyFingerprint> publicKeyFingerprint) {
		List<String> fingerprints = new ArrayList<String>();
		for (PublicKeyFingerprint k : publicKeyFingerprint) {
			fingerprints.add(k.getFingerprint());
		}
		Object[] data = fingerprints.toArray();
		return Arrays.copyOf(data, data.length, String[].class);
	}

	public Map<String, String[]> getPinnedCertificates() {
		Map<String, String[]> result = new HashMap<String, String[]>();
		for (ServerPinningInfo serverPinningInfo : serverPinningInfos) {

			// Requires every server to have pinning info with a pinning node; if either is
			// missing, a NullPointerException is thrown here.
			String[] fingerprints = getFingerPrintList(
					serverPinningInfo.getPinningInfo().getPinningNode().getPublicKeyFingerprint());

			// Wildcards are map keys, so a wildcard listed by two servers keeps the later server's
			// fingerprints. For example, if servers A and B both list "*.x" with keys [a] and [b],
			// the result maps "*.x" to [b].
			for (String urlWildcard : serverPinningInfo.getUrlWildcards()) {
				result.put(urlWildcard, fingerprints);
			}
		}
		// The map is empty when there are no servers or when none of them lists a wildcard. In
		// that case the static fallback itself is returned, not a copy.
		return result.isEmpty() ? DEFAULT_PINNED_CERTIFICATES : result;
	}

	public List<ServerPinningInfo> getServerPinningInfos() {
		return serverPinningInfos;
	}

	public void setServerPinningInfos(List<ServerPinningInfo> serverPinningInfos) {
		this.serverPinningInfos = serverPinningInfos;
	}

	@Override
	public String toString() {
		return "ServersPinningInfo{" +
				"servers=" + serverPinningInfos +
				'}';
	}
}
