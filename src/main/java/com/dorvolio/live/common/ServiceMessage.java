package com.dorvolio.live.common;

import java.util.HashMap;

/**
 * A message for a server service: "sid" names the service and "tid" the command.
 */
public class ServiceMessage extends HashMap<String, Object> {

    public ServiceMessage(String serviceId, String tid) {
        put("sid", serviceId);
        put("tid", tid);
    }
}
