// Stand-in for the app's REST server, which cannot be had here: answers its /rest/app requests from seed.json and serves files/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	/** The data folder (seed.json, files/), relative to the working directory, i.e. the project root. */
	static final Path DIR = Paths.get(System.getProperty("backend.dir", "stubs/server"));
	/**
	 * Nulls are written, so actions that yield null still send "data": null, and an offline device
	 * still has a "webUrl" key.
	 */
	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	/**
	 * userStatus values counted as membership, both in memberCount and in getMyAttendOrg; an
	 * account absent from members is given "3".
	 */
	static final List<String> MEMBER = List.of("1", "4", "5");

	static class Account { String email, passwd, nickName, figureUrl, token; }
	static class Comment { String nickName, figureUrl, comment, commentDate; }
	static class Device {
		String deviceId, deviceName, poster, desc, owner, localUrl;
		boolean isPublic, recommended, online;
		List<String> authorized = new ArrayList<>(), shared = new ArrayList<>(), followers = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
	}
	static class Sub { String activityName, poster, beginTime, duration, desc, onGoing, isCurrent; }
	static class Vote {
		String voteId, subject;
		int allowedMaxOption;
		List<String> options;
		/** voter's email -> the 1-based options chosen */
		Map<String, List<Integer>> ballots = new LinkedHashMap<>();
	}
	static class Activity {
		String activityId, activityName, poster, beginTime, endTime, duration, creator, activityType, desc;
		boolean onGoing;
		List<String> devices = new ArrayList<>(), followers = new ArrayList<>();
		List<Sub> subs = new ArrayList<>();
		List<Vote> votes = new ArrayList<>();
		List<Comment> comments = new ArrayList<>();
	}
	static class Group { String groupId, groupName; List<String> devices; }
	static class Org {
		String orgId, orgName, poster, desc, checkType, needCheck, checkMsg;
		List<Group> groups;
		/** member's email -> userStatus */
		Map<String, String> members = new LinkedHashMap<>();
	}
	static class Msg {
		String content, sendTime;
		Msg(String content, String sendTime) { this.content = content; this.sendTime = sendTime; }
	}
	static class Version { int verCode, state; String verName, content, url; }
	static class Seed {
		List<Account> accounts;
		List<Device> devices;
		List<Activity> activities;
		List<Org> orgs;
		Map<String, List<Msg>> messages;
		Version version;
	}
	/**
	 * code becomes the reply's "code" and the message its "msg".
	 */
	static class Fail extends RuntimeException {
		final String code;
		Fail(String code, String msg) { super(msg); this.code = code; }
	}

	private final HttpServer server;
	private final Seed s;
	/** JSESSIONID -> account email */
	private final Map<String, String> sessions = new HashMap<>();
	/** Filled on the server's thread, read on the test's. */
	private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>()),
			reports = Collections.synchronizedList(new ArrayList<>()), playPosts = Collections.synchronizedList(new ArrayList<>());

	private BackendServer() throws IOException {
		// Each instance reads seed.json anew, and requests only change memory, so no edit outlives
		// the instance.
		s = GSON.fromJson(Files.readString(DIR.resolve("seed.json")), Seed.class);
		// Port 0 lets the system pick a free port; read it back with port().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** Binds a free port on 127.0.0.1 with fresh state from seed.json. */
	public static BackendServer start() throws IOException {
		BackendServer b = new BackendServer();
		b.server.start();
		return b;
	}

	public int port() { return server.getAddress().getPort(); }

	public String baseUrl() { return "http://127.0.0.1:" + port(); }

	public void stop() { server.stop(0); }

	/** Params of each report/addFeedback, auth/report/reportActivity and play/post, as received. */
	public List<Map<String, String>> feedbacks() { return Collections.unmodifiableList(feedbacks); }

	public List<Map<String, String>> reports() { return Collections.unmodifiableList(reports); }

	public List<Map<String, String>> playPosts() { return Collections.unmodifiableList(playPosts); }

	/** {email, passwd, nickName, figureUrl} of an account, or null. */
	public Map<String, String> account(String email) {
		Account a = acc(email);
		if (a == null) return null;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("email", a.email);
		m.put("passwd", a.passwd);
		m.put("nickName", a.nickName);
		m.put("figureUrl", a.figureUrl);
		return m;
	}

	/** Ends every session, as a server-side timeout would. */
	public void endSessions() { sessions.clear(); }

	/**
	 * Under /rest/app/ the reply is JSON: code "0" with data, or a Fail's code and msg. Other
	 * paths are served from files/ or get 404.
	 */
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/rest/app/")) {
			Map<String, Object> out = new LinkedHashMap<>();
			try {
				Object data = answer(path.substring("/rest/app/".length()), params(ex), ex);
				out.put("code", "0");
				out.put("data", data);
			} catch (Fail f) {
				out.put("code", f.code);
				out.put("msg", f.getMessage());
			} catch (NumberFormatException e) {
				out.put("code", "10002");
				out.put("msg", "参数错误");
			}
			body = GSON.toJson(out).getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			// The URL path keeps its leading slash, so "/head/default.png" reads
			// files/head/default.png.
			Path f = DIR.resolve("files" + path);
			if (!Files.isRegularFile(f)) {
				// -1 sends the headers with no body.
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			body = Files.readAllBytes(f);
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object answer(String path, Map<String, String> p, HttpExchange ex) {
		String sid = cookie(ex), me = sessions.get(sid);
		// Without a known JSESSIONID, me is null; only auth/ paths refuse that, and the rest
		// answer as for a guest.
		if (path.startsWith("auth/") && me == null) throw new Fail("10013", "您尚未登录或登录已过期，请重新登录");
		// An absent keyWord is "", which every name contains, so search then matches every name.
		String keyWord = p.getOrDefault("keyWord", "");
		return switch (path) {
		case "account/registeAccount" -> {
			if (blank(p.get("email")) || blank(p.get("nickName")) || blank(p.get("passwd"))) throw bad();
			if (acc(p.get("email")) != null) throw new Fail("10003", "该邮箱已被注册");
			Account a = new Account();
			a.email = p.get("email");
			a.nickName = p.get("nickName");
			a.passwd = p.get("passwd");
			a.figureUrl = "/head/default.png";
			s.accounts.add(a);
			yield begin(ex, a, false);
		}
		case "account/login" -> {
			Account a = acc(p.get("email"));
			// Third-party accounts have no passwd, so they can never sign in here.
			if (a == null || a.passwd == null || !a.passwd.equals(p.get("passwd"))) throw new Fail("10001", "账号或密码错误");
			yield begin(ex, a, false);
		}
		case "account/weibo/login", "account/qq/login" -> {
			if (blank(p.get("accessToken"))) throw bad();
			boolean weibo = path.contains("weibo");
			// The prefix keeps Weibo and QQ tokens apart. The prefixed token also serves as the
			// account's email, which is what sessions store.
			String token = (weibo ? "weibo:" : "qq:") + p.get("accessToken");
			Account a = s.accounts.stream().filter(x -> token.equals(x.token)).findFirst().orElse(null);
			if (a == null) {
				a = new Account();
				a.email = a.token = token;
				// The suffix is the account count before adding, e.g. 3 accounts give "QQ用户3".
				a.nickName = (weibo ? "微博用户" : "QQ用户") + s.accounts.size();
				a.figureUrl = baseUrl() + "/head/default.png";
				s.accounts.add(a);
			}
			yield begin(ex, a, true);
		}
		case "auth/account/updatePasswd" -> {
			Account a = acc(me);
			// A third-party account's passwd is null, so only an absent oldPasswd matches it. This
			// runs before the newPasswd check, so a wrong old password reports 10005 even when the
			// new one is blank.
			if (!Objects.equals(a.passwd, p.get("oldPasswd"))) throw new Fail("10005", "原密码错误");
			if (blank(p.get("newPasswd"))) throw bad();
			a.passwd = p.get("newPasswd");
			yield null;
		}
		case "auth/account/exit" -> {
			// Ends only this session; other sessions of the same account stay.
			sessions.remove(sid);
			yield null;
		}
		// Answers "0" only while the session lives, and 10013 otherwise.
		case "auth/ping" -> null;
		case "version" -> {
			Version v = s.version;
			yield m("verCode", v.verCode, "verName", v.verName, "content", v.content, "url", baseUrl() + v.url, "state", v.state);
		}
		// Not under auth/, so it is recorded with or without a session.
		case "report/addFeedback" -> {
			feedbacks.add(p);
			yield null;
		}
		case "auth/report/reportActivity" -> {
			reports.add(p);
			yield null;
		}
		case "play/post" -> {
			playPosts.add(p);
			yield null;
		}
		case "dev/getRecommendDevice" -> where(s.devices, d -> d.isPublic && d.recommended).stream().map(this::brief).toList();
		case "dev/getPublicPersonalDevice" -> geRen(where(s.devices, d -> d.isPublic), p);
		case "dev/searchDevice" -> geRen(where(s.devices, d -> d.isPublic && d.deviceName.contains(keyWord)), p);
		case "dev/getDeviceDetail" -> {
			Device d = dev(p.get("deviceId"));
			Map<String, Object> r = brief(d);
			// With no session, me is null, which no list holds, so this is "false".
			r.put("hasFollowed", str(d.followers.contains(me)));
			r.put("webUrl", web(d));
			r.put("localUrl", local(d));
			yield r;
		}
		case "auth/dev/watchDevice" -> watch(dev(p.get("deviceId")).followers, me, p);
		case "auth/dev/getFollowedDevice" -> where(s.devices, d -> d.followers.contains(me)).stream().map(this::brief).toList();
		case "dev/getDeviceComment" -> comments(dev(p.get("deviceId")).comments, p);
		case "auth/dev/addComment" -> comment(dev(p.get("deviceId")).comments, me, p);
		case "dev/getDeviceActivity" -> {
			String id = dev(p.get("deviceId")).deviceId;
			yield where(s.activities, a -> a.devices.contains(id)).stream().map(this::item).toList();
		}
		// One device can appear in more than one list, e.g. both owned and shared.
		case "auth/dev/getAllRelatedDevice" -> m("mine", sources(d -> me.equals(d.owner)),
				"auth", sources(d -> d.authorized.contains(me)), "share", sources(d -> d.shared.contains(me)));
		case "auth/dev/getSharedUserByDevice" -> dev(p.get("deviceId")).shared.stream()
				.map(e -> m("userId", e, "nickName", acc(e).nickName)).toList();
		case "auth/dev/shareDevice" -> {
			Device d = dev(p.get("deviceId"));
			Account to = acc(p.get("toUserId"));
			if (to == null) throw new Fail("10004", "该用户不存在");
			// Removing first keeps the email in the list at most once; any operation but "1" just
			// unshares. The message goes in at index 0, so the newest comes first.
			d.shared.remove(to.email);
			if ("1".equals(p.get("operation"))) {
				d.shared.add(to.email);
				s.messages.computeIfAbsent(to.email, k -> new ArrayList<>())
						.add(0, new Msg(acc(me).nickName + "把设备“" + d.deviceName + "”分享给了您", now()));
			}
			yield null;
		}
		case "activity/getActivity" -> xiuChang(s.activities, p);
		case "activity/searchActivity" -> xiuChang(where(s.activities, a -> a.activityName.contains(keyWord)), p);
		case "activity/getActivityDetail" -> {
			Activity a = act(p.get("activityId"));
			yield m("activityName", a.activityName, "creator", acc(a.creator).nickName, "beginTime", a.beginTime,
					"endTime", a.endTime, "activityType", a.activityType, "desc", a.desc, "poster", a.poster,
					"hasMoreActivity", str(!a.subs.isEmpty()), "hasVote", str(!a.votes.isEmpty()),
					"hasFollowed", str(a.followers.contains(me)), "devices", a.devices.stream().map(this::dev)
							.map(d -> m("id", d.deviceId, "deviceName", d.deviceName, "webUrl", web(d), "localUrl", local(d))).toList());
		}
		case "activity/getSubActivity" -> act(p.get("activityId")).subs;
		case "dev/getActivityComment" -> comments(act(p.get("activityId")).comments, p);
		case "auth/activity/addComment" -> comment(act(p.get("activityId")).comments, me, p);
		case "activity/getActivityVote" -> act(p.get("activityId")).votes.stream().map(v -> vote(v, me)).toList();
		case "auth/activity/addVote" -> {
			// voteId is searched across all activities; activityId is not read.
			Vote v = find(s.activities.stream().flatMap(a -> a.votes.stream()).toList(), x -> x.voteId.equals(p.get("voteId")));
			List<Integer> selected = new ArrayList<>();
			// An absent or empty selected parses as "" and fails as 10002. Duplicates and options
			// outside 1..options.size() fail the same way.
			for (String o : p.getOrDefault("selected", "").split(",")) {
				int i = Integer.parseInt(o.trim());
				if (i < 1 || i > v.options.size() || selected.contains(i)) throw bad();
				selected.add(i);
			}
			// Checked after the selection is parsed, so a malformed selection reports 10002 even
			// for an account that has voted. A ballot can't be changed.
			if (v.ballots.containsKey(me)) throw new Fail("10006", "您已经投过票了");
			if (selected.size() > v.allowedMaxOption) throw new Fail("10007", "最多只允许投" + v.allowedMaxOption + "票");
			v.ballots.put(me, selected);
			yield vote(v, me);
		}
		case "auth/activity/watchActivity" -> watch(act(p.get("activityId")).followers, me, p);
		case "auth/activity/getWatchedActivity" -> where(s.activities, a -> a.followers.contains(me)).stream().map(this::item).toList();
		case "auth/account/getMyActivity" -> where(s.activities, a -> me.equals(a.creator)).stream().map(this::item).toList();
		case "auth/account/getMessage" -> m("msgs", page(s.messages.getOrDefault(me, List.of()), p));
		case "org/getOrg" -> m("totalNum", "" + s.orgs.size(), "orgs", page(s.orgs, p).stream().map(this::org).toList());
		case "org/getOrgDetail" -> {
			Org o = find(s.orgs, x -> x.orgId.equals(p.get("orgId")));
			Map<String, Object> r = org(o);
			// Member status shows only with a session and loginTag "true"; otherwise it is "3".
			r.put("userStatus", me != null && "true".equals(p.get("loginTag")) ? o.members.getOrDefault(me, "3") : "3");
			r.put("needCheck", o.needCheck);
			r.put("checkType", o.checkType);
			r.put("checkMsg", o.checkMsg);
			r.put("groups", o.groups.stream().map(g -> m("groupId", g.groupId, "groupName", g.groupName,
					"devices", g.devices.stream().map(this::dev).map(this::brief).toList())).toList());
			yield r;
		}
		case "auth/org/joinOrg" -> {
			Org o = find(s.orgs, x -> x.orgId.equals(p.get("orgId")));
			// Operation "2" leaves, whatever the status. Any other operation joins only if not yet
			// listed, so an existing status is kept.
			if ("2".equals(p.get("operation"))) o.members.remove(me);
			else if (!o.members.containsKey(me)) {
				if ("2".equals(o.checkType) && (blank(p.get("name")) || blank(p.get("telNum")))) throw bad();
				// checkType "0" gives "2", "2" gives "4", and any other gives "1". name and telNum
				// are checked but not stored.
				o.members.put(me, "0".equals(o.checkType) ? "2" : "2".equals(o.checkType) ? "4" : "1");
			}
			yield null;
		}
		case "auth/account/getMyAttendOrg" -> where(s.orgs, o -> MEMBER.contains(o.members.getOrDefault(me, "3"))).stream().map(this::org).toList();
		default -> throw new Fail("10004", "请求的接口不存在");
		};
	}

	private Object begin(HttpExchange ex, Account a, boolean thirdParty) {
		// A random UUID without dashes: 32 hex characters.
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, a.email);
		// Path=/ sends the cookie with every request to this server.
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		// Third-party replies leave out email, which for those accounts is the prefixed token.
		return thirdParty ? m("nickName", a.nickName, "figureUrl", a.figureUrl)
				: m("nickName", a.nickName, "email", a.email, "figureUrl", a.figureUrl);
	}

	private Map<String, Object> brief(Device d) {
		return m("deviceId", d.deviceId, "deviceName", d.deviceName, "poster", d.poster, "desc", d.desc,
				"hasActivity", str(s.activities.stream().anyMatch(a -> a.devices.contains(d.deviceId))),
				"followedCount", "" + d.followers.size());
	}

	private List<Map<String, Object>> sources(Predicate<Device> f) {
		return where(s.devices, f).stream().map(d -> {
			Map<String, Object> r = brief(d);
			r.put("isPublic", str(d.isPublic));
			return r;
		}).toList();
	}

	private Map<String, Object> item(Activity a) {
		return m("activityId", a.activityId, "activityName", a.activityName, "poster", a.poster, "beginTime", a.beginTime,
				"duration", a.duration, "creator", acc(a.creator).nickName, "followedCount", "" + a.followers.size(),
				"onGoing", str(a.onGoing));
	}

	private Map<String, Object> org(Org o) {
		return m("orgId", o.orgId, "orgName", o.orgName, "poster", o.poster, "desc", o.desc,
				"memberCount", "" + o.members.values().stream().filter(MEMBER::contains).count());
	}

	private Map<String, Object> vote(Vote v, String me) {
		// mine is empty with no session or no ballot, so then no option shows hasVote.
		List<Integer> mine = v.ballots.getOrDefault(me, List.of());
		List<Object> options = new ArrayList<>();
		for (int i = 1; i <= v.options.size(); i++) {
			int n = 0;
			// result counts the ballots holding option i, while totalVote counts voters. E.g.
			// ballots {1,2} and {2} give results "1" and "2" and a totalVote of "2".
			for (List<Integer> b : v.ballots.values()) if (b.contains(i)) n++;
			// This hasVote is a JSON boolean; the vote-level one is a string.
			options.add(m("option", v.options.get(i - 1), "hasVote", mine.contains(i), "result", "" + n));
		}
		return m("voteId", v.voteId, "subject", v.subject, "allowedMaxOption", "" + v.allowedMaxOption,
				"hasVote", str(v.ballots.containsKey(me)), "totalVote", "" + v.ballots.size(), "options", options);
	}

	private Object geRen(List<Device> l, Map<String, String> p) {
		return m("totalNum", "" + l.size(), "devices", page(l, p).stream().map(this::brief).toList());
	}

	private Object xiuChang(List<Activity> l, Map<String, String> p) {
		return m("totalNum", "" + l.size(), "activities", page(l, p).stream().map(this::item).toList());
	}

	private static Object comments(List<Comment> l, Map<String, String> p) {
		return m("totalNum", "" + l.size(), "comments", page(l, p));
	}

	private Object comment(List<Comment> l, String me, Map<String, String> p) {
		if (blank(p.get("comment"))) throw bad();
		Account a = acc(me);
		Comment c = new Comment();
		c.nickName = a.nickName;
		c.figureUrl = a.figureUrl;
		c.comment = p.get("comment");
		c.commentDate = now();
		// Newest first.
		l.add(0, c);
		return null;
	}

	private static Object watch(List<String> followers, String me, Map<String, String> p) {
		boolean on = "1".equals(p.get("operation"));
		// Removing first keeps me in the list at most once; any operation but "1" unwatches.
		followers.remove(me);
		if (on) followers.add(me);
		return m("watchedStatus", str(on));
	}

	/**
	 * Offline devices get null, which is sent as a null field.
	 */
	private String web(Device d) { return d.online ? baseUrl() + "/live/" + d.deviceId + ".ts" : null; }

	private String local(Device d) { return d.localUrl == null ? null : baseUrl() + d.localUrl; }

	private Account acc(String email) { return s.accounts.stream().filter(a -> a.email.equals(email)).findFirst().orElse(null); }

	private Device dev(String id) { return find(s.devices, d -> d.deviceId.equals(id)); }

	private Activity act(String id) { return find(s.activities, a -> a.activityId.equals(id)); }

	private static <T> T find(List<T> l, Predicate<T> f) {
		// Same code 10004 as an unknown user or an unknown path.
		return l.stream().filter(f).findFirst().orElseThrow(() -> new Fail("10004", "请求的内容不存在"));
	}

	private static <T> List<T> where(List<T> l, Predicate<T> f) { return l.stream().filter(f).toList(); }

	/** pageSize and 1-based pageNum, 10 and 1 when absent. */
	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		// E.g. 25 items, pageSize 10, pageNum 3: from is 20, giving 5 items. A pageNum past the
		// end gives an empty page; a pageNum below 1 gives the first page.
		int size = Integer.parseInt(p.getOrDefault("pageSize", "10")), num = Integer.parseInt(p.getOrDefault("pageNum", "1"));
		int from = Math.min(l.size(), Math.max(0, (num - 1) * size));
		// Copied so the answer is not a view over seed lists that later requests change.
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/**
	 * Arguments alternate a String key and its value; an odd count throws
	 * ArrayIndexOutOfBoundsException. Keys keep their order.
	 */
	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(boolean b) { return String.valueOf(b); }

	private static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

	private static Fail bad() { return new Fail("10002", "参数错误"); }

	/**
	 * Local time in the JVM's default zone.
	 */
	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	/**
	 * If several JSESSIONID cookies come, the last one wins; with none, the result is null.
	 */
	private static String cookie(HttpExchange ex) {
		String sid = null;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";"))
				if (c.trim().startsWith("JSESSIONID=")) sid = c.trim().substring("JSESSIONID=".length());
		return sid;
	}

	/**
	 * Query and form body pairs are merged, and a body pair overrides the query pair of the same
	 * name. A pair with no '=' or an empty name is dropped, e.g. "a=1&b" gives only a.
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : ((q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return p;
	}
}
