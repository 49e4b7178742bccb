package com.alibaba.baichuan.trade.biz.login;

/**
 * STAND-IN for the Alibaba trade SDK's sign-in, a sign-in service that is not rebuilt here.
 * showLogin signs its one stand-in account in at once and reports success, so the app's own
 * Users!Login step runs next; until then no one is signed in.
 */
public class AlibcLogin {

    /** The signed-in trade account, as the app reads it. */
    public static class Session {
        public String openId;
        public String nick;
        public String avatarUrl;
        public String topAccessToken;
        public String topAuthCode;
        public String userid;

        @Override
        public String toString() {
            return "Session{openId=" + openId + ", nick=" + nick + ", userid=" + userid + "}";
        }
    }

    private static AlibcLogin instance;
    private Session session;

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    public boolean isLogin() {
        return session != null;
    }

    /** The signed-in account; an empty one while no one is signed in. */
    public Session getSession() {
        return session != null ? session : new Session();
    }

    public void showLogin(AlibcLoginCallback callback) {
        Session s = new Session();
        s.openId = "standin-openid-0001";
        s.nick = "乐乐用户";
        s.avatarUrl = "//img.lelestreet.example/head/10001.jpg";
        s.topAccessToken = "standin-access-token";
        s.topAuthCode = "standin-auth-code";
        s.userid = "10001";
        session = s;
        callback.onSuccess(0, s.openId, s.nick);
    }
}
