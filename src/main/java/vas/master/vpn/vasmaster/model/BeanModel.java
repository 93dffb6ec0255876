/*
 * Container for the server-list entry type; the API's JSON list is parsed into DetailVpn objects,
 * whose private fields Gson fills by their names.
 */
package vas.master.vpn.vasmaster.model;

public class BeanModel {

    /**
     * One server of the list; ss_url is xorPass-encoded with the cuid.
     */
    public static class DetailVpn {
        /**
         * The field names must stay equal to the JSON keys, since Gson binds them by name and
         * there are no annotations.
         */
        private String server_id;
        private String address_name;
        private String country;
        /**
         * A number, so a missing key reads as 0.
         */
        private int ping;
        /**
         * Passed on untouched by CountryServerListActivity.setResult, still encoded.
         */
        private String ss_url;

        public String getServer_id() {
            return server_id;
        }

        public String getAddress_name() {
            return address_name;
        }

        public String getCountry() {
            return country;
        }

        public int getPing() {
            return ping;
        }

        public String getSs_url() {
            return ss_url;
        }
    }
}
