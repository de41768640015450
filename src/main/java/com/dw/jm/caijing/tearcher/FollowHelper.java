/*
 * Sends follow and unfollow requests for a user id without waiting for a reply, posting the id as
 * "userid" to one of two endpoints. No callback is set, so callers never learn whether the request
 * worked.
 */
package com.dw.jm.caijing.tearcher;

import com.z.api.net.HttpPostTask;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;

public class FollowHelper {
    public static void follow(String userid) {
        JsonParams params = new JsonParams();
        params.put("userid", userid);

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("follow"));
        task.send(params);
        task.start();
    }

    /**
     * The flag is the state to reach: true posts a follow and false posts an unfollow.
     */
    public static void setFollowState(boolean followed, String userid) {
        if (followed)
            follow(userid);
        else
            unfollow(userid);
    }

    public static void unfollow(String userid) {
        JsonParams params = new JsonParams();
        params.put("userid", userid);

        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("unfollow"));
        task.send(params);
        task.start();
    }
}
