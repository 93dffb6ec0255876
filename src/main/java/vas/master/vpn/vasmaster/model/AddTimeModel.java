/*
 * Gson's target for the lucky endpoint: the granted total time, stars and the drawn index, with
 * field names that match the JSON keys.
 */
package vas.master.vpn.vasmaster.model;

public class AddTimeModel {
    private int total_time;
    private int stars;
    private int index;

    public int getTotal_time() {
        return total_time;
    }

    public int getStars() {
        return stars;
    }

    public int getIndex() {
        return index;
    }
}
