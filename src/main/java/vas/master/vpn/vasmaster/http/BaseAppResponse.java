/*
 * The JSON envelope every API response is parsed into; the type of data is fixed per endpoint.
 */
package vas.master.vpn.vasmaster.http;

/**
 * The API's envelope: errCode "0" is success, "1001" means this app is blocked for the device.
 */
public class BaseAppResponse<T> {
    public String errCode;
    public T data;
}
