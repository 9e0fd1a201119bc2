/*
 * Carries a caller's request code, callback and context through the shared token-login request.
 * LoginManager can then return the resulting User under the caller's own code.
 */
package com.pelmebex.login;

import android.content.Context;

import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;

class LoginRequest {
    
    int requestCode;
    User user;
    ResultCallback callback;
    Context context;
    
    public LoginRequest(int requestCode, ResultCallback callback,
            Context context, User user) {
        this.requestCode = requestCode;
        this.context = context;
        this.user = user;
        this.callback = callback;
    }

}
