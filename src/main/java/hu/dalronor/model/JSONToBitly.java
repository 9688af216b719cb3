/*
 * Plain fields named after JSON keys: a status code and text plus a nested data object of URL and
 * hash values.
 */
package hu.dalronor.model;

public class JSONToBitly {

    public static class BitlyUrl {
        public String url;
        public String hash;
        public String global_hash;
        public String long_url;
        public int new_hash;

    }

    public int status_code;
    public String status_txt;
    public BitlyUrl data;

}
