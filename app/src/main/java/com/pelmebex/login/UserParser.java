/*
 * Turns a response JSON object into a User built from its "data" object. Input that is not a
 * JSONObject fails the cast.
 */
package com.pelmebex.login;

import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.domain.User;

import org.json.JSONObject;

class UserParser implements ResponseParser {
    @Override
    public Object parse(Object result) {
        return parseUser(result);
    }
    
    public User parseUser(Object result) {
        JSONObject job = (JSONObject) result;
        return User.fromJson(job.optJSONObject("data"));
    }
}
