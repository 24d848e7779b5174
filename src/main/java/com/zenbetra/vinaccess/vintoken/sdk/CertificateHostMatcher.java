/*
 * Decides whether the subject common name of an X509 certificate matches the host name given at
 * construction. matches first tries to parse that host name as an IPv4 or IPv6 literal. If either
 * parse succeeds, the common name must equal the host name, ignoring case. Otherwise the common
 * name is treated as a DNS pattern and compared label by label, with a wildcard allowed only in
 * the first label. The parsers build byte arrays, but this class only asks whether they return
 * null.
 */
package com.zenbetra.vinaccess.vintoken.sdk;

import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

public class CertificateHostMatcher {
    private static final char COLON = ':';
    private static final char DOT = '.';

    private static final String WILDCARD = "*";
    private static final String DOT_SEPARATOR = ".";

    /**
     * Sizes used by the parsers: 16 bytes in an IPv6 address, 2 bytes written per colon-separated
     * group, and 4 parts or bytes in an IPv4 address.
     */
    private static final int IPV6_BYTE_LENGTH = 16;
    private static final int SHORT_FORM_PARTS = 2;
    private static final int IPV4_PARTS = 4;

    /**
     * Must be non-null, because matches starts by calling length() on it while trying the IP
     * parsers.
     */
    private String hostname;

    public CertificateHostMatcher(String hostNameIN) {
        hostname = hostNameIN;
    }

    private boolean isIpLiteral() {
        return isIpv4Literal() || isIpv6Literal();
    }

    private boolean matchesDnsName(String pattern) {
        return matchesHostnameLiteral(pattern);
    }

    /**
     * Splits the pattern at each '*' and requires the literal pieces to occur in chunk in order.
     * The first piece must sit at the start, each later piece may sit anywhere after the previous
     * match, and the text after the last '*' must end what remains. Example: chunk "web01" with
     * pattern "w*1" finds "w" at 0, leaving "eb01", which ends with "1", so it matches.
     */
    private static boolean matchesWildcardPattern(String chunk, String pattern) {
        int index = pattern.indexOf(WILDCARD);
        if ( index == -1 ) {
            return chunk.equals( pattern );
        }

        boolean first = true;
        String literal;
        while ( index != -1 ) {
            literal = pattern.substring( 0, index );
            pattern = pattern.substring( index + 1 );
            index = chunk.indexOf( literal );
            // The first piece must be found at position 0, so "w*" fails on "aweb", where "w" is
            // found at 1.
            if ( index == -1 || (first && index != 0) ) {
                return false;
            }
            // Drops the consumed text so later pieces and the final suffix are searched only after
            // this match.
            chunk = chunk.substring(index + literal.length());

            index = pattern.indexOf( WILDCARD );
            first = false;
        }

        // A pattern ending in '*' leaves an empty suffix, which matches any remainder.
        return chunk.endsWith( pattern );
    }

    /**
     * Returns a new 4-byte array holding the last four bytes of an IPv4-mapped IPv6 address, or
     * null for any other input.
     */
    private static byte[] extractMappedIpv4(byte[] toCompare) {
        byte[] outValue = null;
        if ( isIpv4MappedAddress( toCompare ) ) {
            outValue = new byte[4];
            System.arraycopy( toCompare, 12, outValue, 0, 4 );
        }
        return outValue;
    }


    private boolean isIpv4Literal() {
        return parseIpv4(hostname) != null;
    }

    /**
     * Compares the hostname with the pattern label by label, allowing
     * wildcards only inside the leftmost label of the pattern.
     */
    private boolean matchesHostnameLiteral(String pattern) {
        pattern = pattern.toLowerCase();
        String hostnameLower = hostname.toLowerCase();

        // StringTokenizer skips empty labels, so "a..b" counts as two labels.
        StringTokenizer hostTok = new StringTokenizer(hostnameLower, DOT_SEPARATOR);
        StringTokenizer patTok = new StringTokenizer(pattern, DOT_SEPARATOR);

        // both must have the same number of elements
        if ( hostTok.countTokens() != patTok.countTokens() ) {
            return false;
        }

        boolean firstLabel = true;
        while ( hostTok.hasMoreTokens() ) {
            String hostLabel = hostTok.nextToken();
            String patternLabel = patTok.nextToken();
            boolean labelMatches = firstLabel
                    ? matchesWildcardPattern( hostLabel, patternLabel )
                    : hostLabel.equals( patternLabel );
            if ( !labelMatches ) {
                return false;
            }
            firstLabel = false;
        }

        return true;
    }

    /**
     * For IP literals there is no wildcard handling, and a null common name gives false. A
     * ParseException from parsing the subject name propagates to matches.
     */
    private boolean matchesCommonName(X509Certificate certificate) throws ParseException {
        X500Principal subject = certificate.getSubjectX500Principal();
        DistinguishedName subjectDn = new DistinguishedName(subject.getName() );
        subjectDn.parse();
        String commonName = subjectDn.getCommonName();

        return hostname.equalsIgnoreCase(commonName);
    }

    /**
     * Checks the ::ffff:a.b.c.d layout: bytes 0 to 9 must be zero and bytes 10 and 11 must be 0xff
     * (-1 as a signed byte). Arrays shorter than 16 bytes never qualify.
     */
    private static boolean isIpv4MappedAddress( byte[] toCompare )
    {
        if ( toCompare.length < IPV6_BYTE_LENGTH ) {
            return false;
        }

        boolean outValue = false;
        for ( int   i = 0; i < 12; i++ ) {
            outValue = true;
            if ( (i == 10) || (i == 11) ) { if ( toCompare[i] != -1 ) { outValue = false; } }
            else { if ( toCompare[i] != 0 ) { outValue = false; } }
            if ( !outValue ) { break; }
        }

        return outValue;
    }

    private boolean isIpv6Literal() {
        return parseIpv6(hostname) != null;
    }

    /**
     * For non-IP host names, the common name goes through the label-wise wildcard comparison.
     */
    private boolean matchesCommonNamePattern(X509Certificate certificate) throws ParseException {
        X500Principal subject = certificate.getSubjectX500Principal();
        DistinguishedName subjectDn = new DistinguishedName(subject.getName() );
        subjectDn.parse();
        String commonName = subjectDn.getCommonName();

        return matchesDnsName(commonName);
    }

    /**
     * Parses dotted IPv4 in its one- to four-part forms, where the last part fills all remaining
     * bytes, big-endian. Returns null for empty input, more than four parts, a part out of range
     * or a non-decimal part. That includes the empty part left by a trailing dot, since split with
     * limit -1 keeps it.
     */
    private static byte[] parseIpv4(String ipAddress) {
        if ( ipAddress.length() == 0 ) {
            return null;
        }

        byte[] outValue = new byte[4];
        try {
            long lv = 0;
            String[] components = ipAddress.split("\\.", -1);
            switch ( components.length ) {
                case 1:
                    // A single number is the whole 32-bit address: "2130706433" is 0x7F000001 and
                    // gives 127.0.0.1. A purely numeric host name is therefore treated as an IP
                    // literal.
                    lv = Long.parseLong( components[0] );
                    if ( lv < 0 || lv > 0xffffffffL ) { return null; }
                    outValue[0] = (byte) ((lv >> 24) & 0xff);
                    outValue[1] = (byte) (((lv & 0xffffff) >> 16) & 0xff);
                    outValue[2] = (byte) (((lv & 0xffff) >> 8) & 0xff);
                    outValue[3] = (byte) ((lv & 0xff));
                    break;
                case 2:
                    lv = Integer.parseInt( components[0] );
                    if ( lv < 0 || lv > 0xffL ) { return null; }
                    outValue[0] = (byte) ((lv & 0xff));

                    // The second part holds 24 bits: "127.1" gives 127.0.0.1.
                    lv = Integer.parseInt( components[1] );
                    if ( lv < 0 || lv > 0xffffffL ) { return null; }
                    outValue[1] = (byte) (((lv >> 16) & 0xff));
                    outValue[2] = (byte) (((lv & 0xffff) >> 8) & 0xff);
                    outValue[3] = (byte) ((lv & 0xff));
                    break;
                case 3:
                    for ( int i = 0; i < 2; i++ ) {
                        lv = Integer.parseInt( components[i] );
                        if ( lv < 0 || lv > 0x000000ffL ) { return null; }
                        outValue[i] = (byte) ((lv & 0xff));
                    }

                    lv = Integer.parseInt( components[2] );
                    if ( lv < 0 || lv > 0x0000ffffL ) { return null; }
                    outValue[2] = (byte) ((lv >> 8) & 0xff);
                    outValue[3] = (byte) ((lv & 0xff));
                    break;
                case IPV4_PARTS:
                    for ( int i = 0; i < IPV4_PARTS; i++ ) {
                        lv = Integer.parseInt( components[i] );
                        if ( lv < 0 || lv > 0x000000ffL ) { return null; }
                        outValue[i] = (byte) ((lv & 0xff));
                    }
                    break;
                default:
                    return null;
            }
        }catch(NumberFormatException e) {
            return null;
        }
        return outValue;
    }

    /**
     * Parses an IPv6 literal into 16 bytes in one pass. Hex digits accumulate into the current
     * 16-bit group, a colon after digits writes that group's two bytes, and a colon with no
     * pending digits marks where the '::' zero fill goes. A dotted IPv4 tail fills four bytes, and
     * a '%zone' suffix is ignored. Malformed input yields null, and an IPv4-mapped result comes
     * back as 4 bytes.
     */
    private static byte[] parseIpv6(String address) {
        if(address.length() < 2){
            return null;
        }
        char[] chars = address.toCharArray();
        byte[] outValue = new byte[IPV6_BYTE_LENGTH];
        int length = chars.length;
        int zoneIndex = address.indexOf("%");
        // A '%' with nothing after it is rejected; otherwise parsing stops at the '%'.
        if(zoneIndex == (length-1)){
            return null;
        }
        if (zoneIndex != -1){
            length = zoneIndex;
        }
        int newIndex = 0;
        // A leading ':' is valid only as part of '::'. Starting at index 1 lets the second colon
        // record the compression point.
        if(chars[0] == COLON){
            if(chars[1] != COLON){
                return null;
            }
            newIndex = 1;
        }

        // realIndex is the start of the current group and is used to cut out an IPv4 tail.
        // compressedDigitsIndex is the output offset of '::', or -1 if there is none.
        int realIndex = 0;
        int currentByteValue = 0;
        boolean hasCurrentByteValue = false;
        int currentOutIndex = 0;
        int compressedDigitsIndex = -1;
        int tempByteValue;
        char currentChar;
        while(newIndex < length){
            currentChar = chars[newIndex++];
            tempByteValue = Character.digit(currentChar, 16);

            if(tempByteValue != -1){
                currentByteValue = (currentByteValue << 4) | tempByteValue;
                // More than four hex digits in a group overflow 16 bits.
                if(currentByteValue > 0x0000ffff){
                    return null;
                }
                hasCurrentByteValue = true;
                continue;
            }
            if(COLON == currentChar){
                if(hasCurrentByteValue == false){
                    // A second '::' is rejected.
                    if(compressedDigitsIndex != -1){
                        return null;
                    }
                    realIndex = newIndex;
                    compressedDigitsIndex = currentOutIndex;

                    continue;
                }
                // A colon that ends the address after a group is rejected.
                if(newIndex == length){
                    return null;
                }
                if((currentOutIndex + SHORT_FORM_PARTS) > IPV6_BYTE_LENGTH){
                    return null;
                }
                outValue[currentOutIndex++] = (byte) ((currentByteValue >> 8) & 0xff);
                outValue[currentOutIndex++] = (byte) (currentByteValue & 0xff);
                realIndex = newIndex;
                hasCurrentByteValue = false;
                currentByteValue = 0;
                continue;
            }
            // On the first dot, the text from the current group's start to the end must be a
            // four-part IPv4 with exactly three dots. The hex value already read for that group is
            // discarded. If fewer than four output bytes remain, the address is rejected.
            if(DOT == currentChar && ((currentOutIndex + IPV4_PARTS) <= IPV6_BYTE_LENGTH)){
                String tempBuffer = address.substring(realIndex, length);
                int numberOfDots = 0;
                int dotsIndex = 0;
                while((dotsIndex = tempBuffer.indexOf(DOT, dotsIndex)) != -1){
                    numberOfDots++;
                    dotsIndex++;
                }
                if(numberOfDots != (IPV4_PARTS-1)){
                    return null;
                }
                byte[] tempIpv4ByteAddress = parseIpv4(tempBuffer);
                if(tempIpv4ByteAddress == null){
                    return null;
                }
                for(int i = 0; i < IPV4_PARTS; i++){
                    outValue[currentOutIndex++] = tempIpv4ByteAddress[i];
                }
                hasCurrentByteValue = false;
                break;
            }
            return null;
        }
        if(hasCurrentByteValue){
            if((currentOutIndex + SHORT_FORM_PARTS) > IPV6_BYTE_LENGTH){
                return null;
            }
            outValue[currentOutIndex++] = (byte) ((currentByteValue >> 8) & 0xff);
            outValue[currentOutIndex++] = (byte) (currentByteValue & 0xff);
        }
        // Moves the bytes written after '::' to the end of the array and zeroes their old slots.
        // Example: "1::2" has written 00 01 00 02 with the mark at 2, so 00 02 moves to positions
        // 14 and 15, with zeros between. A '::' when all 16 bytes are already filled is rejected.
        if(compressedDigitsIndex != -1){
            int count = currentOutIndex - compressedDigitsIndex;
            if(currentOutIndex == IPV6_BYTE_LENGTH){
                return null;
            }
            for(int i = 1; i<= count; i++){
                int fromIndex = (compressedDigitsIndex + count) - i;
                outValue[IPV6_BYTE_LENGTH - i] = outValue[fromIndex];
                outValue[fromIndex] = 0;
            }
            currentOutIndex = IPV6_BYTE_LENGTH;
        }

        if(currentOutIndex != IPV6_BYTE_LENGTH){
            return null;
        }
        byte[] ipv4MappedByteAddress = extractMappedIpv4(outValue);
        if(ipv4MappedByteAddress != null){
            outValue = ipv4MappedByteAddress;
        }
        return outValue;
    }

    /**
     * The host name is reparsed on each call to choose the comparison, and a ParseException from
     * reading the certificate subject propagates.
     */
    public boolean matches(X509Certificate cert) throws ParseException {
        boolean outValue;

        if ( isIpLiteral() ) {
            outValue = matchesCommonName(cert);
        } else {
            outValue = matchesCommonNamePattern(cert);
        }

        return outValue;
    }
}
