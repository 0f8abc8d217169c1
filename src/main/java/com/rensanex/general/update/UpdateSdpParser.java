/*
 * Converts between a list of key/value pairs and a text form with one "key=value" line per pair,
 * and looks up a value by key. buildSdpInfo writes the text, parsingSdpInfo reads it back, and
 * getSdpValue searches a parsed list.
 */
package com.rensanex.general.update;

import com.rensanex.general.toolutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateSdpParser
{
    public static final String TAG = UpdateSdpParser.class.getSimpleName();

    /**
     * Mutable key/value pair, one per text line.
     */
    public static class SDP_Info
    {
        public SDP_Info( String k, String v )
        {
            key = k;
            value = v;
        }

        public String getKey()
        {
            return key;
        }

        public void setKey( String key )
        {
            this.key = key;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue( String value )
        {
            this.value = value;
        }

        private String key;
        private String value;
    }

    /**
     * Appends each pair in list order. For example, [("k","v"),("x","1")] becomes "k=v\nx=1\n"
     * followed by the terminator.
     */
    public static String buildSdpInfo( List<UpdateSdpParser.SDP_Info> sdpList )
    {
        String sdpString = "";
        for ( int i = 0; i < sdpList.size(); i++ )
        {
            SDP_Info info = sdpList.get( i );
            sdpString += info.getKey() + "=" + info.getValue() + "\n";
        }

        // A single NUL character is appended after the last line, so the result always ends with
        // it, even for an empty list.
        sdpString += '\0';

        return sdpString;
    }

    public static List<UpdateSdpParser.SDP_Info> parsingSdpInfo( String sdpString )
    {
        List<UpdateSdpParser.SDP_Info> sdpInfoList = new ArrayList<UpdateSdpParser.SDP_Info>();
        String sdpList[] = sdpString.split( "\n" );

        for ( int i = 0; i < sdpList.length; i++ )
        {
            String sdpInfo[] = sdpList[i].split( "=" );
            // Each line must split into exactly two parts. A line with no '=', with more than one
            // '=' or with an empty value (for example, "a=") makes the whole parse return null
            // rather than a partial list.
            if ( sdpInfo.length != 2 )
            {
                LogUtil.e( TAG, "parsingSdpInfo erro-->" + sdpString );
                return null;
            }
            sdpInfoList.add( new SDP_Info( sdpInfo[0], sdpInfo[1] ) );
        }

        return sdpInfoList;
    }

    /**
     * Scans in list order, so the first pair with an equal key wins. Returns null when no key
     * matches.
     */
    public static String getSdpValue( List<UpdateSdpParser.SDP_Info> sdpList, String key )
    {
        for ( SDP_Info info : sdpList )
        {
            if ( info.getKey().equals( key ) )
            {
                return info.getValue();
            }
        }

        return null;
    }

}
