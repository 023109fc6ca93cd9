/*
 * Assembles the form-field maps that OkAPIs requests carry, each starting with appName and action
 * entries.
 */
package b2b.wine9.com.wineb2b.model.net;

import java.util.HashMap;
import java.util.Map;

public class Params {

    public static class Builder {
        private static Map<String,Object> map;

        public Builder(){

        }

        /**
         * Starts a new HashMap on each call, so later calls never touch maps already returned.
         */
        public Builder create(String appName, String action) {
            map = new HashMap<>();
            map.put("appName", appName);
            map.put("action", action);
            return this;
        }

        public Map<String, Object> getUserInfoById(String uid) {
            Map<String, Object> map = create("member", "getuserinfo").build();
            map.put("uid", uid);
            return map;
        }

        /**
         * uid and orderId go in as Integer, unlike the String uid of getUserInfoById.
         */
        public Map<String,Object> getOrderById(int uid, int orderId){
            Map<String,Object> map = create("order","getorderinfo").build();
            map.put("uid",uid);
            map.put("orderId",orderId);
            return map;
        }

        public Map<String, Object> build(){
            return map;
        }
    }
}
