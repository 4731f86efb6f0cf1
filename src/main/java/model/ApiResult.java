package model;

import java.util.Map;

/** The server's answer to an action: a code, a message and any values it hands back. */
public class ApiResult {
    /**
     * The fields are boxed, so any absent from the answer stay null.
     */
    public Integer code;
    public String message;
    public Map<String, String> values;
}
