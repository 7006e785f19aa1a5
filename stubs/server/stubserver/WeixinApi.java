// Stands in for WeChat's sign-in web API (https://api.weixin.qq.com/sns/oauth2/access_token,
// /sns/oauth2/refresh_token, /sns/auth, /sns/userinfo). It is NOT WeChat's server: it answers for
// the code that the WeChat SDK stand-in (WXAPIFactory) handed out and the account set on it.
// BackendServer's handler passes it the requests for host api.weixin.qq.com, which the app's HTTP
// client sends to the proxy as plain requests with the whole URL.
package stubserver;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

final class WeixinApi {
    static final String HOST = "api.weixin.qq.com";

    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final Map<String, String[]> refreshTokens = new HashMap<>();

    synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        String[] account;
        switch (path) {
        case "/sns/oauth2/access_token":
            String code = p.get("code");
            if (code == null || !code.equals(WXAPIFactory.issuedCode) || WXAPIFactory.accountOpenId == null
                    || !usedCodes.add(code))
                return error(40029, "invalid code");
            return tokens(new String[] { WXAPIFactory.accountOpenId, WXAPIFactory.accountNickname });
        case "/sns/oauth2/refresh_token":
            account = refreshTokens.get(p.get("refresh_token"));
            return account == null ? error(40030, "invalid refresh_token") : tokens(account);
        case "/sns/auth":
            account = accessTokens.get(p.get("access_token"));
            return account == null || !account[0].equals(p.get("openid")) ? error(40003, "invalid openid")
                    : error(0, "ok");
        case "/sns/userinfo":
            account = accessTokens.get(p.get("access_token"));
            if (account == null || !account[0].equals(p.get("openid"))) return error(40001, "invalid credential");
            return new JSONObject().put("openid", account[0]).put("nickname", account[1]);
        default:
            return error(40066, "invalid url");
        }
    }

    private JSONObject tokens(String[] account) throws Exception {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        return new JSONObject().put("access_token", access).put("expires_in", 7200).put("refresh_token", refresh)
                .put("openid", account[0]).put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }
}
