// Stand-in for the app's CMS backend: the in-memory state (seeded from /cms/seed.json) and the answer of every
// endpoint under https://{host}/conference/api/..., computed from the request and that state.
package cms;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class CmsState {
	static final ObjectMapper M = new ObjectMapper();
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<String> WEAK_PASSWORDS = Arrays.asList("password1", "12345678", "123456789", "qwertz123", "passwort1");

	static class Resp {
		final int status; final String type; final byte[] body;
		Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	static class Conv {
		long id; ObjectNode node; ZoneId zone; int vOffline = 1, vConfig = 1, vPersons = 1; boolean removed;
		ArrayNode tweets = M.createArrayNode();
	}
	static class Account { String email, password, personId; boolean expired; Set<String> used = new HashSet<>(); }
	static class Token { String token, email, type; boolean used; }
	static class UserData {
		Set<String> blocks = new LinkedHashSet<>(), exhibitors = new LinkedHashSet<>(), news = new LinkedHashSet<>(),
				readNews = new LinkedHashSet<>(), persons = new LinkedHashSet<>(), visits = new LinkedHashSet<>();
		Map<String, ObjectNode> notes = new LinkedHashMap<>();
		long unixTs;
	}
	static class Msg { long id, cid, ts; String from, to, text; boolean read; }
	static class Notif { ObjectNode data; Long cid; String personId; long ts; }
	static class Post { long id, cid, wall, ts; String personId, text, image; boolean anon; Set<String> likes = new LinkedHashSet<>(); }

	final JsonNode seed;
	ObjectNode globalConfig;
	String appVersion, appLink;
	int vGlobalConfig;
	Map<Long, Conv> convs;
	Map<String, Account> accounts;
	Map<String, ObjectNode> persons;
	Map<String, String> sessions;
	Map<String, Token> tokens;
	Map<String, UserData> userData;
	Map<String, Integer> scores;
	Set<String> awarded;
	List<Msg> chat;
	List<Notif> notifications;
	Map<String, Long> readNotifications;
	List<Post> posts;
	Map<String, Map<Long, String>> quizAnswers;
	Map<String, JsonNode> votes;
	Map<String, Integer> ratings;
	Map<String, Set<String>> questions;
	List<JsonNode> scans, tracking;
	Map<String, JsonNode> pushRegistrations;
	Map<String, byte[]> uploads;
	List<JsonNode> requests;
	long seq, lastPersonTs;

	CmsState() {
		try (InputStream in = CmsState.class.getResourceAsStream("/cms/seed.json")) {
			seed = M.readTree(in);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /cms/seed.json", e);
		}
		reset();
	}

	// ------------------------------------------------------------------ state

	synchronized void reset() {
		globalConfig = (ObjectNode) seed.get("global_config").deepCopy();
		appVersion = seed.path("app").path("android_version").asText();
		appLink = seed.path("app").path("android_link").asText();
		vGlobalConfig = 1;
		convs = new LinkedHashMap<>(); accounts = new LinkedHashMap<>(); persons = new LinkedHashMap<>();
		sessions = new HashMap<>(); tokens = new LinkedHashMap<>(); userData = new HashMap<>(); scores = new HashMap<>();
		awarded = new HashSet<>(); chat = new ArrayList<>(); notifications = new ArrayList<>(); readNotifications = new HashMap<>();
		posts = new ArrayList<>(); quizAnswers = new HashMap<>(); votes = new LinkedHashMap<>(); ratings = new LinkedHashMap<>();
		questions = new LinkedHashMap<>(); scans = new ArrayList<>(); tracking = new ArrayList<>();
		pushRegistrations = new LinkedHashMap<>(); uploads = new HashMap<>(); requests = new ArrayList<>();
		seq = 10000; lastPersonTs = now();
		ZoneId sys = ZoneId.systemDefault();
		for (JsonNode a : seed.get("accounts")) {
			Account acc = new Account();
			acc.email = a.get("email").asText(); acc.password = a.get("password").asText();
			acc.personId = a.get("person_id").asText(); acc.expired = a.path("password_expired").asBoolean();
			accounts.put(acc.email.toLowerCase(), acc);
		}
		for (JsonNode p : seed.get("persons")) {
			ObjectNode person = (ObjectNode) resolve(p, sys);
			person.put("_updated", lastPersonTs);
			persons.put(person.get("person_id").asText(), person);
			Iterator<Map.Entry<String, JsonNode>> it = person.get("conventions").fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				scores.put(e.getKey() + "/" + person.get("person_id").asText(), e.getValue().path("score").asInt());
			}
		}
		for (JsonNode n : seed.get("notifications")) addSeedNotification(n, null, sys);
		for (JsonNode cn : seed.get("conventions")) {
			Conv c = new Conv();
			c.node = (ObjectNode) cn.deepCopy();
			c.id = cn.get("convention").get("convention_id").asLong();
			c.zone = ZoneId.of(cn.get("convention").get("timezone").asText());
			convs.put(c.id, c);
			for (JsonNode n : cn.get("notifications")) addSeedNotification(n, c.id, c.zone);
			for (JsonNode m : cn.get("chat")) {
				Msg msg = newMessage(c.id, m.get("from").asText(), m.get("to").asText(), m.get("text").asText());
				msg.ts = now() - m.get("ago").asLong();
				msg.read = m.get("ago").asLong() > 1800;
			}
			for (JsonNode w : cn.get("woi_posts")) {
				Post post = new Post();
				post.id = w.get("post_id").asLong(); post.cid = c.id; post.wall = w.get("wall_id").asLong();
				post.personId = w.get("person_id").asText(); post.anon = w.get("anonymous").asBoolean();
				post.text = w.get("text").asText(); post.image = w.get("image").isNull() ? null : w.get("image").asText();
				post.ts = now() - w.get("ago").asLong();
				for (JsonNode l : w.get("likes")) post.likes.add(l.asText());
				posts.add(post);
			}
			for (JsonNode t : cn.get("tweets")) {
				ObjectNode tag = c.tweets.addObject();
				tag.put("hashtag", t.get("hashtag").asText());
				ArrayNode msgs = tag.putArray("messages");
				for (JsonNode m : t.get("messages")) {
					ObjectNode o = msgs.addObject();
					o.put("text", m.get("text").asText());
					o.put("unix_ts", now() - m.get("ago").asLong());
					o.set("user", m.get("user"));
				}
			}
		}
	}

	private void addSeedNotification(JsonNode n, Long cid, ZoneId zone) {
		Notif notif = new Notif();
		notif.cid = cid;
		notif.personId = n.get("person_id").isNull() ? null : n.get("person_id").asText();
		notif.ts = now() - n.get("ago").asLong();
		notif.data = M.createObjectNode();
		notif.data.put("notification_id", n.get("notification_id").asLong());
		notif.data.put("type", n.get("type").asText());
		notif.data.put("title", n.get("title").asText());
		notif.data.put("message", n.get("message").asText());
		notif.data.set("image", n.get("image"));
		notif.data.set("link", n.get("link"));
		notif.data.set("reference_id", n.get("reference_id"));
		notifications.add(notif);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	long nextId() {
		return ++seq;
	}

	Conv conv(String id) {
		try {
			Conv c = convs.get(Long.valueOf(id));
			return c == null || c.removed ? null : c;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	UserData ud(long cid, String pid) {
		UserData d = userData.get(cid + "/" + pid);
		if (d == null) {
			d = new UserData();
			// the user's planner starts with the event's default agenda
			for (JsonNode id : convs.get(cid).node.get("default_blocks")) d.blocks.add(id.asText());
			userData.put(cid + "/" + pid, d);
		}
		return d;
	}

	void touch(UserData d) {
		d.unixTs = Math.max(now(), d.unixTs + 1);
	}

	void touchPerson(ObjectNode p) {
		lastPersonTs = Math.max(now(), lastPersonTs + 1);
		p.put("_updated", lastPersonTs);
		p.put("person_unix_ts", lastPersonTs);
		Iterator<String> it = p.get("conventions").fieldNames();
		while (it.hasNext()) {
			Conv c = convs.get(Long.valueOf(it.next()));
			if (c != null) c.vPersons++;
		}
	}

	Msg newMessage(long cid, String from, String to, String text) {
		Msg m = new Msg();
		m.id = nextId(); m.cid = cid; m.from = from; m.to = to; m.text = text; m.ts = now();
		chat.add(m);
		return m;
	}

	Notif newNotification(Long cid, String personId, String type, String title, String message) {
		Notif n = new Notif();
		n.cid = cid; n.personId = personId; n.ts = now();
		n.data = M.createObjectNode();
		n.data.put("notification_id", nextId());
		n.data.put("type", type);
		n.data.put("title", title);
		n.data.put("message", message);
		n.data.putNull("image");
		n.data.putNull("link");
		notifications.add(n);
		return n;
	}

	String newToken(String email, String type) {
		Token t = new Token();
		t.token = UUID.randomUUID().toString().replace("-", "");
		t.email = email; t.type = type;
		tokens.put(t.token, t);
		return t.token;
	}

	// ------------------------------------------------------------------ templates and rendering

	// Fills in the $... placeholders of the seed (see the _comment of seed.json) for the given time zone.
	static JsonNode resolve(JsonNode n, ZoneId zone) {
		if (n.isTextual() && n.asText().startsWith("$")) {
			String[] a = n.asText().substring(1).split(":");
			ZonedDateTime now = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zone);
			LocalDate today = now.toLocalDate();
			switch (a[0]) {
				case "date":
					return M.getNodeFactory().textNode(today.plusDays(Long.parseLong(a[1])).toString());
				case "ts":
				case "dt":
					LocalDateTime at = today.plusDays(Long.parseLong(a[1])).atTime(Integer.parseInt(a[2]), Integer.parseInt(a[3]));
					return a[0].equals("ts") ? M.getNodeFactory().numberNode(at.atZone(zone).toEpochSecond()) : M.getNodeFactory().textNode(at.format(DT));
				case "time":
					LocalDateTime t = now.toLocalDateTime().plusMinutes(Long.parseLong(a[1]));
					String s = t.toLocalDate().isBefore(today) ? "00:00:00" : t.toLocalDate().isAfter(today) ? "23:59:59" : t.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
					return M.getNodeFactory().textNode(s);
				case "ago":
					return M.getNodeFactory().numberNode(now.toEpochSecond() - Long.parseLong(a[1]));
				default:
					return n;
			}
		}
		if (n.isObject()) {
			ObjectNode o = M.createObjectNode();
			Iterator<Map.Entry<String, JsonNode>> it = n.fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				o.set(e.getKey(), resolve(e.getValue(), zone));
			}
			return o;
		}
		if (n.isArray()) {
			ArrayNode a = M.createArrayNode();
			for (JsonNode e : n) a.add(resolve(e, zone));
			return a;
		}
		return n;
	}

	// The localisation texts as nested objects, one level per "//" segment of the keys the app looks up.
	ObjectNode localization(Conv c) {
		Map<String, String> flat = new LinkedHashMap<>();
		putAll(flat, seed.get("localization"));
		if (c != null) putAll(flat, c.node.path("config").path("localization_texts"));
		ObjectNode root = M.createObjectNode();
		for (Map.Entry<String, String> e : flat.entrySet()) {
			String[] parts = e.getKey().split("//");
			ObjectNode o = root;
			for (int i = 0; i < parts.length - 1; i++) o = o.has(parts[i]) ? (ObjectNode) o.get(parts[i]) : o.putObject(parts[i]);
			o.put(parts[parts.length - 1], e.getValue());
		}
		return root;
	}

	private static void putAll(Map<String, String> flat, JsonNode texts) {
		Iterator<Map.Entry<String, JsonNode>> it = texts.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			flat.put(e.getKey(), e.getValue().asText());
		}
	}

	ObjectNode offline(Conv c) {
		return (ObjectNode) resolve(c.node.get("offline"), c.zone);
	}

	JsonNode findRow(JsonNode rows, String idField, String id) {
		for (JsonNode r : rows) if (r.path(idField).asText().equals(id)) return r;
		return null;
	}

	boolean inConv(ObjectNode person, long cid) {
		return person.get("conventions").has(String.valueOf(cid));
	}

	ObjectNode convProfile(ObjectNode person, long cid) {
		return (ObjectNode) person.get("conventions").get(String.valueOf(cid));
	}

	String photoUrl(ObjectNode p) {
		return "https://cms.example" + p.path("photo").asText();
	}

	int score(long cid, String pid) {
		Integer s = scores.get(cid + "/" + pid);
		return s == null ? 0 : s;
	}

	int rank(long cid, String pid) {
		int mine = score(cid, pid);
		if (mine <= 0) return 0;
		int rank = 1;
		for (ObjectNode p : persons.values()) if (inConv(p, cid) && score(cid, p.get("person_id").asText()) > mine) rank++;
		return rank;
	}

	// Gives the points of an action once per key; the first points of a person create a gamification notification.
	boolean award(long cid, String pid, String key, int points) {
		if (pid == null || points <= 0 || !awarded.add(cid + "/" + pid + "/" + key)) return false;
		int old = score(cid, pid);
		scores.put(cid + "/" + pid, old + points);
		if (old > 0) return false;
		Notif n = newNotification(cid, pid, "system", "Leaderboard", "");
		n.data.put("key", "gamification");
		n.data.put("meta", String.valueOf(old + points));
		return true;
	}

	int points(Conv c, String field) {
		return c.node.path("config").path("ranking").path(field).asInt(1);
	}

	ObjectNode rankingProfile(long cid, String pid, boolean first) {
		ObjectNode o = M.createObjectNode();
		o.put("person_id", pid);
		o.put("convention_id", cid);
		o.put("person_rank", rank(cid, pid));
		o.put("person_score", score(cid, pid));
		o.put("gamification_notification", first);
		return o;
	}

	// The answer of a successful interaction: the ranking profile (RP) for a logged-in user.
	Resp rp(Conv c, String pid, boolean first) {
		ObjectNode o = M.createObjectNode();
		o.put("status", "success");
		if (pid != null) o.set("profile", rankingProfile(c.id, pid, first));
		return json(200, o);
	}

	ObjectNode personRow(ObjectNode p, long cid, boolean loggedIn) {
		ObjectNode cp = convProfile(p, cid);
		ObjectNode o = M.createObjectNode();
		o.put("person_id", p.get("person_id").asText());
		for (String f : new String[]{"person_title", "person_firstname", "person_lastname", "person_company", "person_position", "person_desc", "person_city"}) {
			o.put(f, p.get(f).asText());
		}
		o.put("person_photo", photoUrl(p));
		o.put("person_thumbnail", photoUrl(p));
		o.put("person_email", loggedIn && cp.path("person_email_flag").asText().equals("yes") ? p.get("person_email").asText() : "");
		o.put("person_deleted", "no");
		o.put("person_unix_ts", p.get("_updated").asLong());
		o.set("setup_complete_unix_ts", p.get("setup_complete_unix_ts"));
		o.set("last_checkin_unix_ts", cp.path("last_checkin_unix_ts").isMissingNode() ? M.getNodeFactory().nullNode() : cp.get("last_checkin_unix_ts"));
		ArrayNode groups = o.putArray("groups");
		for (JsonNode g : p.get("groups")) groups.add(g.asLong());
		ObjectNode pr = o.putObject("profile");
		pr.put("checkin", cp.path("checkin").asText("no"));
		pr.put("person_chat", cp.path("person_chat").asText("no"));
		pr.put("person_email_flag", cp.path("person_email_flag").asText("no"));
		pr.set("last_checkin_unix_ts", o.get("last_checkin_unix_ts"));
		pr.set("setup_complete_unix_ts", cp.path("setup_complete_unix_ts").isMissingNode() ? M.getNodeFactory().nullNode() : cp.get("setup_complete_unix_ts"));
		pr.put("person_unix_ts", p.get("_updated").asLong());
		pr.set("exhibitor_id", cp.path("exhibitor_id").isMissingNode() ? M.getNodeFactory().nullNode() : cp.get("exhibitor_id"));
		pr.set("has_tags", cp.path("has_tags").deepCopy());
		pr.set("search_tags", cp.path("search_tags").deepCopy());
		return o;
	}

	// The Profile of ProfileResponse; the convention part goes first under "profile" (the app renames it to "userprofile").
	ObjectNode profile(String pid, Conv c) {
		ObjectNode p = persons.get(pid);
		ObjectNode o = M.createObjectNode();
		if (c != null) {
			ObjectNode cp = convProfile(p, c.id);
			ObjectNode n = o.putObject("profile");
			for (String f : new String[]{"person_chat", "person_email_flag", "checkin", "last_checkin_unix_ts", "setup_complete_unix_ts", "exhibitor_id"}) {
				n.set(f, cp.path(f).isMissingNode() ? M.getNodeFactory().nullNode() : cp.get(f));
			}
			n.put("person_unix_ts", p.get("_updated").asLong());
			n.set("has_tags", strings(cp.path("has_tags")));
			n.set("search_tags", strings(cp.path("search_tags")));
		}
		for (String f : new String[]{"person_id", "person_title", "person_firstname", "person_lastname", "person_email", "person_company", "person_position", "person_city", "person_desc"}) {
			o.put(f, p.get(f).asText());
		}
		o.put("person_photo", photoUrl(p));
		o.put("person_thumbnail", photoUrl(p));
		o.put("person_unix_ts", p.get("_updated").asLong());
		o.set("setup_complete_unix_ts", p.get("setup_complete_unix_ts"));
		o.set("groups", strings(p.get("groups")));
		o.put("person_score", c == null ? 0 : score(c.id, pid));
		o.put("person_rank", c == null ? 0 : rank(c.id, pid));
		if (c != null) {
			ArrayNode blocks = o.putArray("blocks");
			ObjectNode off = offline(c);
			// the user's planner, which the app takes as its own
			for (String id : ud(c.id, pid).blocks) {
				JsonNode b = findRow(off.get("blocks"), "block_id", id);
				ObjectNode d = blocks.addObject();
				for (String f : new String[]{"block_id", "block_start", "block_end", "block_room", "block_parent_id", "event_id", "day_id"}) d.put(f, b.get(f).asText());
			}
		}
		return o;
	}

	static ArrayNode strings(JsonNode a) {
		ArrayNode r = M.createArrayNode();
		for (JsonNode e : a) r.add(e.asText());
		return r;
	}

	ObjectNode profileResponse(String sid, String pid, Conv c) {
		ObjectNode o = M.createObjectNode();
		o.put("status", "success");
		o.put("identifier", sid);
		o.set("profile", profile(pid, c));
		return o;
	}

	ObjectNode chatRow(Msg m, String me) {
		ObjectNode from = persons.get(m.from), to = persons.get(m.to);
		ObjectNode o = M.createObjectNode();
		o.put("chat_id", m.id);
		o.put("convention_id", m.cid);
		o.put("from_id", m.from);
		o.put("to_id", m.to);
		o.put("message", m.text);
		o.put("unix_ts", m.ts);
		o.put("from_firstname", from.get("person_firstname").asText());
		o.put("from_lastname", from.get("person_lastname").asText());
		o.put("to_firstname", to.get("person_firstname").asText());
		o.put("to_lastname", to.get("person_lastname").asText());
		o.put("read", m.from.equals(me) || m.read ? "yes" : "no");
		return o;
	}

	ArrayNode notificationList(Conv c, String userKey, String pid) {
		List<Notif> list = new ArrayList<>();
		for (Notif n : notifications) {
			if ((n.cid == null || c != null && n.cid == c.id) && (n.personId == null || n.personId.equals(pid))) list.add(n);
		}
		list.sort((a, b) -> Long.compare(b.ts, a.ts));
		ArrayNode r = M.createArrayNode();
		for (Notif n : list) {
			ObjectNode o = r.addObject();
			o.put("notification_id", n.data.get("notification_id").asLong());
			o.put("unix_ts", n.ts);
			for (String f : new String[]{"type", "title", "message", "image", "link", "version", "reference_id", "key", "meta", "from_id", "from_firstname", "from_lastname"}) {
				o.set(f, n.data.path(f).isMissingNode() ? M.getNodeFactory().nullNode() : n.data.get(f));
			}
			o.put("deleted", "no");
			Long read = readNotifications.get(userKey + "/" + o.get("notification_id").asLong());
			if (read == null) o.putNull("read_ts"); else o.put("read_ts", String.valueOf(read));
			if (n.cid == null) o.putNull("convention_id"); else o.put("convention_id", n.cid);
			o.putArray("groups");
		}
		return r;
	}

	ObjectNode userDataJson(Conv c, String pid) {
		UserData d = ud(c.id, pid);
		if (d.unixTs == 0) touch(d);
		ObjectNode o = M.createObjectNode();
		o.put("unix_ts", d.unixTs);
		o.put("timestamp", String.valueOf(d.unixTs));
		o.put("person_id", pid);
		o.put("convention_id", String.valueOf(c.id));
		ObjectNode data = o.putObject("data");
		data.set("blocks", M.valueToTree(d.blocks));
		data.set("exhibitor_favorites", M.valueToTree(d.exhibitors));
		data.set("news_favorites", M.valueToTree(d.news));
		data.set("read_news", M.valueToTree(d.readNews));
		data.set("person_favorites", M.valueToTree(d.persons));
		ArrayNode notes = data.putArray("notes");
		for (Map.Entry<String, ObjectNode> e : d.notes.entrySet()) {
			ObjectNode n = notes.addObject();
			long ts = e.getValue().get("modified_unix_ts").asLong();
			n.put("event_id", e.getKey());
			n.put("modified_unix_ts", ts);
			n.put("modified", Instant.ofEpochSecond(ts).atZone(c.zone).format(DT));
			n.put("text", e.getValue().get("text").asText());
		}
		data.set("location_visits", M.valueToTree(d.visits));
		ArrayNode quiz = data.putArray("quiz");
		Iterator<Map.Entry<String, JsonNode>> it = c.node.get("quiz_questions").fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			Map<Long, String> answers = quizAnswers.get(c.id + "/" + pid + "/" + e.getKey());
			if (answers == null) continue;
			ObjectNode q = quiz.addObject();
			q.put("quiz_id", Long.parseLong(e.getKey()));
			q.put("finished", answers.size() == e.getValue().size());
			q.set("results", quizResults(e.getValue(), answers));
		}
		o.set("profile", rankingProfile(c.id, pid, false));
		return o;
	}

	ArrayNode quizResults(JsonNode questions, Map<Long, String> answers) {
		ArrayNode r = M.createArrayNode();
		for (JsonNode q : questions) {
			long qid = q.get("question_id").asLong();
			if (!answers.containsKey(qid)) continue;
			String mine = answers.get(qid);
			ObjectNode o = r.addObject();
			ObjectNode qq = o.putObject("question");
			qq.put("question_id", qid);
			qq.put("question_name", q.get("question_name").asText());
			ObjectNode a = o.putObject("answer");
			a.put("your_option_id", mine);
			a.put("your_option_name", mine == null ? null : optionName(q, mine));
			a.put("correct_option_id", q.get("correct").asText());
			a.put("correct_option_name", optionName(q, q.get("correct").asText()));
			a.put("correct", q.get("correct").asText().equals(mine));
		}
		return r;
	}

	static String optionName(JsonNode q, String id) {
		for (JsonNode o : q.get("options")) if (o.get("option_id").asText().equals(id)) return o.get("option_name").asText();
		return null;
	}

	// ------------------------------------------------------------------ requests

	static Resp json(int status, JsonNode body) {
		try {
			return new Resp(status, "application/json; charset=utf-8", M.writeValueAsBytes(body));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Resp error(int status, String message) {
		ObjectNode o = M.createObjectNode();
		o.put("status", "error");
		o.put("error", message);
		return json(status, o);
	}

	static Resp message(int status, String message) {
		ObjectNode o = M.createObjectNode();
		o.put("message", message);
		return json(status, o);
	}

	// Body as JSON if it is JSON, otherwise as a form (every value a string).
	static JsonNode parseBody(byte[] body) {
		String s = new String(body, StandardCharsets.UTF_8).trim();
		try {
			if (s.startsWith("{") || s.startsWith("[")) return M.readTree(s);
			ObjectNode o = M.createObjectNode();
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
				o.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
			return o;
		} catch (Exception e) {
			return M.createObjectNode();
		}
	}

	static String text(JsonNode in, String key) {
		JsonNode n = in.path(key);
		return n.isMissingNode() || n.isNull() ? null : n.asText();
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	// Person id of a session id; null if none.
	String person(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	// A {sid|uuid} segment: a dead session id ("sid-...") is refused with 401 so that the app logs in again.
	static boolean deadSession(String seg, String pid) {
		return pid == null && seg.startsWith("sid-");
	}

	synchronized Resp api(String method, String host, String path, String query, byte[] body) {
		ObjectNode log = M.createObjectNode();
		log.put("method", method);
		log.put("host", host);
		log.put("path", path);
		log.put("query", query);
		log.put("body", new String(body, StandardCharsets.UTF_8));
		requests.add(log);
		String[] s = path.substring("/conference/api/".length()).split("/");
		JsonNode in = parseBody(body);
		String route = method + " " + s[0] + (s[0].equals("me") && s.length > 1 ? "/" + s[1] : "");
		switch (route) {
			case "GET version": return version(s);
			case "GET configuration": return configuration(s);
			case "GET convention": return conventions(s);
			case "GET offline": return offlineData(s);
			case "GET native-persons": return nativePersons(s);
			case "GET weather": return weather(s);
			case "GET twitter": return twitter(s);
			case "GET wall-of-ideas":
			case "POST wall-of-ideas":
			case "PUT wall-of-ideas": return wallOfIdeas(method, s, in);
			case "POST eventquestion": return eventQuestion(s, in);
			case "POST eventrating": return eventRating(s, in);
			case "POST token": return token(in, "setup");
			case "POST email": return token(in, "email");
			case "POST me/login": return login(in);
			case "GET me/logout": return s.length > 2 && sessions.remove(s[2]) != null ? json(200, M.createObjectNode().put("status", "success")) : error(401, "invalid session");
			case "POST me/register": return register(in);
			case "GET me/profile": return getProfile(s);
			case "POST me/profile": return postProfile(s, in);
			case "POST me/password": return forgotPassword(in);
			case "PUT me/password": return resetPassword(in);
			case "GET user-data":
			case "POST user-data": return userData(method, s, in);
			case "GET votings": return getVoting(s);
			case "POST votings": return postVoting(s, in);
			case "GET quiz":
			case "POST quiz": return quiz(method, s, in);
			case "GET me/messages":
			case "POST me/messages": return messages(method, s, in);
			case "POST me/syncchat": return syncChat(s, in);
			case "POST beacon-tracking": return beaconTracking(s, in);
			case "POST location-visit": return locationVisit(s, in);
			case "POST push": return push(s, in);
			case "GET notifications":
			case "POST notifications": return notifications(method, s, in);
			case "GET leaderboard": return leaderboard(s);
			case "POST person-scan": return personScan(s, in);
			default: return error(404, "unknown endpoint " + method + " " + path);
		}
	}

	// GET /version[/{cid}[/{sid}]]
	Resp version(String[] s) {
		ObjectNode o = M.createObjectNode();
		ObjectNode app = o.putObject("app");
		app.put("android_version", appVersion);
		app.put("android_link", appLink);
		if (s.length == 1) {
			o.put("version_config", vGlobalConfig);
			return json(200, o);
		}
		Conv c = conv(s[1]);
		if (c == null) return error(404, "convention not found");
		String pid = null;
		if (s.length > 2 && (pid = person(s[2])) == null) return error(401, "invalid session");
		o.put("version_config", c.vConfig);
		o.put("version_offline", c.vOffline);
		o.put("version_persons", c.vPersons);
		Long chatTs = null;
		for (Msg m : chat) if (pid != null && m.cid == c.id && (pid.equals(m.from) || pid.equals(m.to))) chatTs = chatTs == null ? m.ts : Math.max(chatTs, m.ts);
		UserData d = pid == null ? null : userData.get(c.id + "/" + pid);
		if (chatTs == null) o.putNull("chat_unix_ts"); else o.put("chat_unix_ts", chatTs);
		if (d == null || d.unixTs == 0) o.putNull("user_data_unix_ts"); else o.put("user_data_unix_ts", d.unixTs);
		return json(200, o);
	}

	// GET /configuration[/{cid}[/{sid}]]
	Resp configuration(String[] s) {
		ObjectNode o;
		if (s.length == 1) {
			o = globalConfig.deepCopy();
			o.set("localization", localization(null));
		} else {
			Conv c = conv(s[1]);
			if (c == null) return error(404, "convention not found");
			if (s.length > 2 && person(s[2]) == null) return error(401, "invalid session");
			o = (ObjectNode) resolve(c.node.get("config"), c.zone);
			o.remove("localization_texts");
			o.set("localization", localization(c));
			o.set("security", globalConfig.get("security"));
			o.set("whitelist", globalConfig.get("whitelist"));
			o.set("days", withConvention(offline(c).get("days"), c.id));
			((ObjectNode) o.get("menu")).put("timestamp", String.valueOf(c.id * 1000 + c.vConfig));
		}
		o.set("groups", seed.get("groups"));
		o.set("group_is_in_group", seed.get("group_is_in_group"));
		return json(200, o);
	}

	static JsonNode withConvention(JsonNode rows, long cid) {
		for (JsonNode r : rows) if (r.isObject()) ((ObjectNode) r).put("convention_id", cid);
		return rows;
	}

	// GET /convention[/{sid}]
	Resp conventions(String[] s) {
		if (s.length > 1 && person(s[1]) == null) return error(401, "invalid session");
		ArrayNode a = M.createArrayNode();
		for (Conv c : convs.values()) if (!c.removed) a.add(resolve(c.node.get("convention"), c.zone));
		return json(200, a);
	}

	// GET /offline/{cid}[/{sid}]
	Resp offlineData(String[] s) {
		Conv c = s.length > 1 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = null;
		if (s.length > 2 && (pid = person(s[2])) == null) return error(401, "invalid session");
		ObjectNode o = offline(c);
		Iterator<Map.Entry<String, JsonNode>> it = o.fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			if (e.getValue().isArray()) withConvention(e.getValue(), c.id);
		}
		withConvention(o.get("pois").get("data"), c.id);
		ArrayNode speakers = o.putArray("event_persons");
		Set<String> done = new HashSet<>();
		for (JsonNode ehp : o.get("events_have_persons")) {
			String id = ehp.get("person_id").asText();
			if (!done.add(id)) continue;
			ObjectNode row = personRow(persons.get(id), c.id, pid != null);
			row.remove("profile");
			row.put("person_email", pid != null ? persons.get(id).get("person_email").asText() : "");
			speakers.add(row);
		}
		o.set("groups", seed.get("groups"));
		o.set("group_is_in_group", seed.get("group_is_in_group"));
		return json(200, o);
	}

	// GET /native-persons/{cid}/{sid|uuid}[/{timestamp}]: the persons changed since the timestamp
	Resp nativePersons(String[] s) {
		Conv c = s.length > 2 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		long since = s.length > 3 && s[3].matches("\\d+") ? Long.parseLong(s[3]) : -1;
		ArrayNode data = M.createArrayNode();
		long max = 0;
		for (ObjectNode p : persons.values()) {
			if (!inConv(p, c.id)) continue;
			max = Math.max(max, p.get("_updated").asLong());
			if (p.get("_updated").asLong() > since) data.add(personRow(p, c.id, pid != null));
		}
		ObjectNode o = M.createObjectNode();
		o.put("timestamp", String.valueOf(Math.max(max, since)));
		o.set("data", data);
		return json(200, o);
	}

	// GET /weather/{cid}[/{sid}]: a three day forecast (3-hour steps) for the convention's location
	Resp weather(String[] s) {
		Conv c = s.length > 1 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		if (s.length > 2 && person(s[2]) == null) return error(401, "invalid session");
		JsonNode w = c.node.get("weather"), loc = c.node.get("config").get("location");
		ObjectNode o = M.createObjectNode();
		ObjectNode info = o.putObject("info");
		info.put("weather_headline", w.get("weather_headline").asText());
		info.put("weather_text", w.get("weather_text").asText());
		info.put("weather_latitude", loc.get("latitude").asText());
		info.put("weather_longitude", loc.get("longitude").asText());
		info.put("weather_days", "3");
		ArrayNode data = o.putArray("data");
		ZonedDateTime start = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(c.zone).toLocalDate().atStartOfDay(c.zone);
		String[][] kinds = {{"800", "Clear", "clear sky", "01d"}, {"801", "Clouds", "few clouds", "02d"}, {"500", "Rain", "light rain", "10d"}};
		for (int i = 0; i < 24; i++) {
			ZonedDateTime t = start.plusHours(3 * i);
			double temp = w.get("base_temp").asDouble() + 5 * Math.sin((t.getHour() - 9) * Math.PI / 12) + (i / 8);
			String[] k = kinds[(i / 8 + t.getHour() / 12) % 3];
			ObjectNode d = data.addObject();
			d.put("dt", t.toEpochSecond());
			d.put("dt_txt", t.format(DT));
			ObjectNode main = d.putObject("main");
			main.put("temp", Math.round(temp * 10) / 10.0);
			main.put("temp_min", Math.round((temp - 1.5) * 10) / 10.0);
			main.put("temp_max", Math.round((temp + 1.5) * 10) / 10.0);
			main.put("pressure", 1013.0);
			main.put("sea_level", 1015.0);
			main.put("grnd_level", 1011.0);
			main.put("humidity", 60 + i % 5 * 5);
			ObjectNode wd = d.putArray("weather").addObject();
			wd.put("id", Long.parseLong(k[0]));
			wd.put("main", k[1]);
			wd.put("description", k[2]);
			wd.put("icon", k[3]);
			d.putObject("clouds").put("all", k[1].equals("Clear") ? 0 : 40);
			ObjectNode wind = d.putObject("wind");
			wind.put("speed", 3.0 + i % 4);
			wind.put("deg", 45.0 * (i % 8));
		}
		return json(200, o);
	}

	// GET /twitter/{cid}[/{sid}]
	Resp twitter(String[] s) {
		Conv c = s.length > 1 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		if (s.length > 2 && person(s[2]) == null) return error(401, "invalid session");
		ArrayNode a = c.tweets.deepCopy();
		for (JsonNode tag : a) {
			for (JsonNode m : tag.get("messages")) {
				((ObjectNode) m).put("timestamp", Instant.ofEpochSecond(m.get("unix_ts").asLong()).atZone(c.zone).format(DT));
			}
		}
		return json(200, a);
	}

	// GET, POST, PUT /wall-of-ideas/{cid}/{sid|uuid}/{wallId}
	Resp wallOfIdeas(String method, String[] s, JsonNode in) {
		Conv c = s.length > 3 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		String userKey = pid != null ? pid : s[2];
		JsonNode wall = findRow(offline(c).get("walls_of_ideas"), "wall_id", s[3]);
		if (wall == null) return error(404, "wall not found");
		long wallId = wall.get("wall_id").asLong();
		if (method.equals("POST")) {
			String text = text(in, "text");
			if (empty(text)) return error(400, "text missing");
			boolean anon = pid == null || "yes".equals(text(in, "anonym"));
			if (anon && pid != null && !wall.get("wall_post_anonymous").asText().equals("yes")) return error(400, "anonymous posts not allowed");
			Post post = new Post();
			post.id = nextId(); post.cid = c.id; post.wall = wallId; post.personId = pid; post.anon = anon; post.text = text; post.ts = now();
			if (!empty(text(in, "image"))) {
				post.image = "/media/woi/" + post.id + ".png";
				uploads.put(post.image, Base64.getMimeDecoder().decode(text(in, "image")));
			}
			posts.add(post);
			return rp(c, pid, award(c.id, pid, "woi-post/" + post.id, points(c, "wall_of_idea_post")));
		}
		if (method.equals("PUT")) {
			Post post = null;
			for (Post p : posts) if (p.cid == c.id && p.wall == wallId && String.valueOf(p.id).equals(text(in, "post"))) post = p;
			if (post == null) return error(404, "post not found");
			if (!post.likes.add(userKey)) return error(409, "already liked");
			return rp(c, pid, award(c.id, pid, "woi-like/" + post.id, points(c, "wall_of_idea_like")));
		}
		List<Post> list = new ArrayList<>();
		for (Post p : posts) if (p.cid == c.id && p.wall == wallId) list.add(p);
		list.sort((a, b) -> Long.compare(b.ts, a.ts));
		ArrayNode a = M.createArrayNode();
		for (Post p : list) {
			ObjectNode o = a.addObject();
			ObjectNode author = p.anon || p.personId == null ? null : persons.get(p.personId);
			o.put("wall_id", p.wall);
			o.put("post_id", p.id);
			o.put("likes", p.likes.size());
			o.put("likeable", p.likes.contains(userKey) ? "no" : "yes");
			o.put("post_text", p.text);
			if (p.image != null) o.put("post_image", p.image);
			o.put("post_date", Instant.ofEpochSecond(p.ts).atZone(c.zone).format(DT));
			o.put("post_date_unix_ts", p.ts);
			o.put("person_id", author == null ? "" : p.personId);
			o.put("person_firstname", author == null ? "" : author.get("person_firstname").asText());
			o.put("person_lastname", author == null ? "" : author.get("person_lastname").asText());
			o.put("person_title", author == null ? "" : author.get("person_title").asText());
			o.put("person_thumbnail", author == null ? "" : author.get("photo").asText());
			o.put("person_photo", author == null ? "" : author.get("photo").asText());
		}
		return json(200, a);
	}

	// POST /eventquestion/{cid}[/{sid}] {"id","questioner","question"}: a question asked twice answers 409
	Resp eventQuestion(String[] s, JsonNode in) {
		Conv c = s.length > 1 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = null;
		if (s.length > 2 && (pid = person(s[2])) == null) return error(401, "invalid session");
		String eventId = text(in, "id");
		if (eventId == null || findRow(offline(c).get("events"), "event_id", eventId) == null) return error(404, "event not found");
		String question = text(in, "question");
		if (empty(question)) return error(400, "question missing");
		Set<String> asked = questions.get(c.id + "/" + eventId);
		if (asked == null) questions.put(c.id + "/" + eventId, asked = new LinkedHashSet<>());
		if (!asked.add(question.trim().toLowerCase())) return error(409, "question already in system");
		return rp(c, pid, award(c.id, pid, "question/" + eventId, points(c, "question")));
	}

	// POST /eventrating/{cid}/{sid|uuid} {"event","rating"}
	Resp eventRating(String[] s, JsonNode in) {
		Conv c = s.length > 2 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		String eventId = text(in, "event");
		if (eventId == null || findRow(offline(c).get("events"), "event_id", eventId) == null) return error(404, "event not found");
		int rating = in.path("rating").asInt();
		if (rating < 1 || rating > 5) return error(400, "rating must be 1 to 5");
		ratings.put(c.id + "/" + (pid != null ? pid : s[2]) + "/" + eventId, rating);
		return rp(c, pid, award(c.id, pid, "rating/" + eventId, points(c, "rate_event")));
	}

	// POST /token and POST /email {"token","type"}
	Resp token(JsonNode in, String type) {
		Token t = tokens.get(String.valueOf(text(in, "token")));
		if (t == null) return error(404, "token not found");
		if (t.used) return error(401, "token already used");
		if (!t.type.equals(type) || !type.equals(text(in, "type")) || type.equals("setup") && accounts.containsKey(t.email.toLowerCase())) {
			return error(409, "token invalid");
		}
		if (type.equals("email")) t.used = true;
		ObjectNode o = M.createObjectNode();
		o.put("person_email", t.email);
		return json(200, o);
	}

	// POST /me/login (form username, password)
	Resp login(JsonNode in) {
		Account a = accounts.get(String.valueOf(text(in, "username")).toLowerCase());
		if (a == null || !a.password.equals(text(in, "password"))) return error(401, "invalid account");
		if (a.expired) return message(423, "password expired");
		String sid = "sid-" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		sessions.put(sid, a.personId);
		return json(200, profileResponse(sid, a.personId, null));
	}

	// POST /me/register (form person_email): sends the setup link net.caldetra.mea.evsw://setup/{token}
	Resp register(JsonNode in) {
		String email = text(in, "person_email");
		if (empty(email) || !email.contains("@")) return error(400, "e-mail missing");
		if (accounts.containsKey(email.trim().toLowerCase())) return error(409, "email already exists");
		newToken(email.trim(), "setup");
		return json(200, M.createObjectNode().put("status", "success"));
	}

	// GET /me/profile/{sid}[/{cid}]: the bare Profile; entering a convention makes the person a participant
	Resp getProfile(String[] s) {
		String pid = s.length > 2 ? person(s[2]) : null;
		if (pid == null) return error(401, "invalid session");
		Conv c = null;
		if (s.length > 3 && (c = conv(s[3])) == null) return error(404, "convention not found");
		if (c != null && !inConv(persons.get(pid), c.id)) joinConvention(persons.get(pid), c);
		return json(200, profile(pid, c));
	}

	void joinConvention(ObjectNode p, Conv c) {
		ObjectNode cp = ((ObjectNode) p.get("conventions")).putObject(String.valueOf(c.id));
		cp.put("person_chat", "yes");
		cp.put("person_email_flag", "no");
		cp.put("checkin", "no");
		cp.putNull("setup_complete_unix_ts");
		cp.putArray("has_tags");
		cp.putArray("search_tags");
		cp.putNull("exhibitor_id");
		touchPerson(p);
	}

	// POST /me/profile[/{sid}][/{cid}]: profile setup and changes; without a session the account setup with a token
	Resp postProfile(String[] s, JsonNode in) {
		int i = 2;
		String sid = null, pid = null;
		if (s.length > i && (pid = person(s[i])) != null) sid = s[i++];
		else if (s.length > i && s[i].startsWith("sid-")) return error(401, "invalid session");
		Conv c = null;
		if (s.length > i && (c = conv(s[i])) == null) return error(404, "convention not found");
		String email = text(in, "person_email"), password = text(in, "password");
		Account acc = null;
		if (pid == null) {
			Token t = tokens.get(String.valueOf(text(in, "token")));
			if (t == null || t.used || !t.type.equals("setup") || email == null || !t.email.equalsIgnoreCase(email.trim())) return error(401, "invalid token");
			if (accounts.containsKey(t.email.toLowerCase())) return error(409, "email already exists");
			if (empty(password)) return error(400, "password missing");
		} else {
			for (Account a : accounts.values()) if (a.personId.equals(pid)) acc = a;
			if (!empty(email) && !email.trim().equalsIgnoreCase(acc.email) && accounts.containsKey(email.trim().toLowerCase())) {
				return error(409, "email already exists");
			}
		}
		if (!empty(password)) {
			if (!password.equals(text(in, "password_confirm"))) return error(400, "passwords differ");
			if (WEAK_PASSWORDS.contains(password.toLowerCase())) return message(424, "not dictionary attack safe");
			if (acc != null && (acc.used.contains(password) || acc.password.equals(password))) return message(424, "password already used");
		}
		if (pid == null) {
			tokens.get(text(in, "token")).used = true;
			int n = persons.size() + 1;
			while (persons.containsKey("p" + n)) n++;
			pid = "p" + n;
			ObjectNode p = M.createObjectNode();
			p.put("person_id", pid);
			for (String f : new String[]{"person_title", "person_firstname", "person_lastname", "person_company", "person_position", "person_desc", "person_city", "photo"}) p.put(f, "");
			p.put("person_email", email.trim());
			p.putArray("groups").add(1);
			p.putNull("setup_complete_unix_ts");
			p.putObject("conventions");
			persons.put(pid, p);
			acc = new Account();
			acc.email = email.trim(); acc.password = password; acc.personId = pid;
			accounts.put(acc.email.toLowerCase(), acc);
			sid = "sid-" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
			sessions.put(sid, pid);
		} else if (!empty(password)) {
			acc.used.add(acc.password);
			acc.password = password;
		}
		ObjectNode p = persons.get(pid);
		for (String f : new String[]{"person_title", "person_firstname", "person_lastname", "person_company", "person_position", "person_desc", "person_city"}) {
			if (text(in, f) != null) p.put(f, text(in, f));
		}
		if (!empty(email) && !email.trim().equalsIgnoreCase(acc.email)) {
			accounts.remove(acc.email.toLowerCase());
			acc.email = email.trim();
			accounts.put(acc.email.toLowerCase(), acc);
			p.put("person_email", acc.email);
			newToken(acc.email, "email");
		}
		String photo = text(in, "person_photo");
		if (photo != null) {
			p.put("photo", photo.isEmpty() ? "" : "/media/uploads/" + pid + "-" + nextId() + ".png");
			if (!photo.isEmpty()) uploads.put(p.get("photo").asText(), Base64.getMimeDecoder().decode(photo));
		}
		if (p.get("setup_complete_unix_ts").isNull()) p.put("setup_complete_unix_ts", now());
		if (c != null) {
			if (!inConv(p, c.id)) joinConvention(p, c);
			ObjectNode cp = convProfile(p, c.id);
			for (String f : new String[]{"person_chat", "person_email_flag"}) if (!empty(text(in, f))) cp.put(f, text(in, f));
			for (String f : new String[]{"has_tags", "search_tags"}) {
				if (text(in, f) == null) continue;
				ArrayNode tags = cp.putArray(f);
				for (String t : text(in, f).split(",")) if (!t.trim().isEmpty()) tags.add(Long.parseLong(t.trim()));
			}
			if (cp.path("setup_complete_unix_ts").isNull() || cp.path("setup_complete_unix_ts").isMissingNode()) cp.put("setup_complete_unix_ts", now());
		}
		touchPerson(p);
		return json(200, profileResponse(sid, pid, c));
	}

	// POST /me/password (form person_email): sends a reset link with a token
	Resp forgotPassword(JsonNode in) {
		String email = text(in, "person_email");
		if (empty(email)) return error(400, "e-mail missing");
		if (!accounts.containsKey(email.trim().toLowerCase())) return error(404, "e-mail not found");
		newToken(accounts.get(email.trim().toLowerCase()).email, "password");
		return json(200, M.createObjectNode().put("status", "success"));
	}

	// PUT /me/password (form token, password, password_confirm)
	Resp resetPassword(JsonNode in) {
		String password = text(in, "password");
		if (empty(text(in, "token")) || empty(password) || !password.equals(text(in, "password_confirm"))) return error(400, "bad request");
		Token t = tokens.get(text(in, "token"));
		if (t == null || t.used || !t.type.equals("password")) return error(401, "token invalid");
		Account a = accounts.get(t.email.toLowerCase());
		if (a == null) return error(404, "account not found");
		if (WEAK_PASSWORDS.contains(password.toLowerCase())) return message(424, "not dictionary attack safe");
		if (a.password.equals(password) || a.used.contains(password)) return message(424, "password already used");
		a.used.add(a.password);
		a.password = password;
		a.expired = false;
		t.used = true;
		return json(200, M.createObjectNode().put("status", "success"));
	}

	// GET, POST /user-data/{cid}/{sid}: favourites, planner, notes, read news; answers the full state
	Resp userData(String method, String[] s, JsonNode in) {
		String pid = s.length > 2 ? person(s[2]) : null;
		if (pid == null) return error(401, "invalid session");
		Conv c = conv(s[1]);
		if (c == null) return error(404, "convention not found");
		UserData d = ud(c.id, pid);
		if (method.equals("POST")) {
			apply(d.blocks, in.path("blocks"), "block_id");
			apply(d.exhibitors, in.path("exhibitor_favorites"), "exhibitor_id");
			apply(d.news, in.path("news_favorites"), "news_id");
			apply(d.persons, in.path("person_favorites"), "person_id");
			for (JsonNode f : in.path("person_favorites")) {
				if (f.path("action").asText().equals("add")) award(c.id, pid, "favorite/" + f.path("person_id").asText(), points(c, "member_favorites"));
			}
			for (JsonNode n : in.path("read_news")) d.readNews.add(n.asText());
			for (JsonNode n : in.path("notes")) {
				String eventId = n.path("event_id").asText();
				if (n.path("action").asText().equals("remove")) {
					d.notes.remove(eventId);
				} else {
					long ts = n.path("modified_unix_ts").asLong(now());
					ObjectNode note = M.createObjectNode();
					note.put("text", n.path("text").asText());
					note.put("modified_unix_ts", ts > 100000000000L ? ts / 1000 : ts);
					d.notes.put(eventId, note);
				}
			}
			touch(d);
		}
		return json(200, userDataJson(c, pid));
	}

	static void apply(Set<String> set, JsonNode changes, String idField) {
		for (JsonNode ch : changes) {
			if (ch.path("action").asText().equals("remove")) set.remove(ch.path(idField).asText());
			else set.add(ch.path(idField).asText());
		}
	}

	String voteKey(Conv c, String userKey, JsonNode voting, String eventId) {
		String participation = voting.path("voting_participation").asText("once");
		if (participation.equals("unlimited")) return null;
		return c.id + "/" + userKey + "/" + voting.get("voting_id").asText() + (participation.equals("once") ? "" : "/" + eventId);
	}

	// GET /votings/{cid}/{sid|uuid}/{votingId}[/{eventId}]
	Resp getVoting(String[] s) {
		Conv c = s.length > 3 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		ObjectNode off = offline(c);
		JsonNode voting = findRow(off.get("votings"), "voting_id", s[3]);
		if (voting == null) return error(400, "Voting not found");
		String key = voteKey(c, pid != null ? pid : s[2], voting, s.length > 4 ? s[4] : "null");
		if (key != null && votes.containsKey(key)) return error(409, "already done");
		ObjectNode o = M.createObjectNode();
		o.putArray("votings").add(withConvention(M.createArrayNode().add(voting), c.id).get(0));
		o.put("participation", "allowed");
		ArrayNode qs = o.putArray("voting_questions"), os = o.putArray("voting_options");
		Set<String> qids = new HashSet<>();
		for (JsonNode q : off.get("voting_questions")) {
			if (q.get("voting_id").asText().equals(s[3])) {
				qs.add(((ObjectNode) q).put("convention_id", c.id));
				qids.add(q.get("question_id").asText());
			}
		}
		for (JsonNode op : off.get("voting_options")) if (qids.contains(op.get("question_id").asText())) os.add(((ObjectNode) op).put("convention_id", c.id));
		return json(200, o);
	}

	// POST /votings/{cid}/{sid|uuid} {"user_token","event_id","voting_id","voting":[{"question_id","answer","input"}]}
	Resp postVoting(String[] s, JsonNode in) {
		Conv c = s.length > 2 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		ObjectNode off = offline(c);
		JsonNode voting = findRow(off.get("votings"), "voting_id", in.path("voting_id").asText());
		if (voting == null) return error(404, "voting not found");
		Set<String> answered = new HashSet<>();
		for (JsonNode a : in.path("voting")) if (!a.path("answer").isNull() && !a.path("answer").isMissingNode() || !a.path("input").isNull() && !a.path("input").isMissingNode()) answered.add(a.path("question_id").asText());
		for (JsonNode q : off.get("voting_questions")) {
			if (q.get("voting_id").asText().equals(voting.get("voting_id").asText()) && q.get("answer_required").asText().equals("yes") && !answered.contains(q.get("question_id").asText())) {
				return error(400, "answer required for question " + q.get("question_id").asText());
			}
		}
		String eventId = in.path("event_id").isNull() ? "null" : in.path("event_id").asText("null");
		String key = voteKey(c, pid != null ? pid : s[2], voting, eventId);
		if (key != null && votes.containsKey(key)) return error(409, "already done");
		votes.put(key != null ? key : c.id + "/" + nextId(), in);
		return rp(c, pid, award(c.id, pid, "voting/" + voting.get("voting_id").asText() + "/" + eventId, points(c, "voting")));
	}

	// GET, POST /quiz/{cid}/{sid|uuid}/{quizId}
	Resp quiz(String method, String[] s, JsonNode in) {
		Conv c = s.length > 3 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		JsonNode qs = c.node.get("quiz_questions").get(s[3]);
		if (qs == null) return error(404, "quiz not found");
		String key = c.id + "/" + (pid != null ? pid : s[2]) + "/" + s[3];
		Map<Long, String> answers = quizAnswers.get(key);
		if (answers == null) quizAnswers.put(key, answers = new LinkedHashMap<>());
		ObjectNode o = M.createObjectNode();
		if (method.equals("POST")) {
			JsonNode q = findRow(qs, "question_id", in.path("question_id").asText());
			if (q == null) return error(404, "question not found");
			long qid = q.get("question_id").asLong();
			if (!answers.containsKey(qid)) {
				answers.put(qid, text(in, "option_id"));
				if (q.get("correct").asText().equals(text(in, "option_id"))) {
					JsonNode quiz = findRow(offline(c).get("quiz"), "quiz_id", s[3]);
					award(c.id, pid, "quiz/" + s[3] + "/" + qid, quiz.path("quiz_question_gamification_points").asInt());
				}
				if (pid != null) touch(ud(c.id, pid));
			}
			o.put("status", "success");
			o.put("your_option_id", answers.get(qid));
			o.put("correct_option_id", q.get("correct").asText());
			o.put("correct", q.get("correct").asText().equals(answers.get(qid)));
			return json(200, o);
		}
		JsonNode current = null;
		int position = 0;
		for (JsonNode q : qs) {
			position++;
			if (!answers.containsKey(q.get("question_id").asLong())) {
				current = q;
				break;
			}
		}
		if (current == null) {
			o.putNull("question");
			o.putArray("options");
		} else {
			ObjectNode q = o.putObject("question");
			q.put("question_id", current.get("question_id").asLong());
			q.put("question_name", current.get("question_name").asText());
			o.set("options", current.get("options"));
		}
		o.put("current_position", position);
		o.put("max_position", qs.size());
		o.put("finished", current == null);
		o.set("results", quizResults(qs, answers));
		return json(200, o);
	}

	// GET /me/messages/{sid}/{cid}, GET /me/messages/{sid}/{cid}/{partnerId}, POST .../{partnerId} (form message)
	Resp messages(String method, String[] s, JsonNode in) {
		String pid = s.length > 2 ? person(s[2]) : null;
		if (pid == null) return error(401, "invalid session");
		Conv c = s.length > 3 ? conv(s[3]) : null;
		if (c == null) return error(404, "convention not found");
		String partner = s.length > 4 ? s[4] : null;
		if (partner != null && (!persons.containsKey(partner) || !inConv(persons.get(partner), c.id))) return error(404, "person not found");
		if (method.equals("POST")) {
			if (partner == null) return error(404, "partner missing");
			if (!convProfile(persons.get(partner), c.id).path("person_chat").asText().equals("yes")) return error(400, "partner disabled the chat");
			Msg m = newMessage(c.id, pid, partner, String.valueOf(text(in, "message")));
			chatNotification(m);
			return json(200, chatRow(m, pid));
		}
		ArrayNode a = M.createArrayNode();
		for (Msg m : chat) {
			if (m.cid == c.id && (m.from.equals(pid) || m.to.equals(pid)) && (partner == null || m.from.equals(partner) || m.to.equals(partner))) a.add(chatRow(m, pid));
		}
		return json(200, a);
	}

	void chatNotification(Msg m) {
		ObjectNode from = persons.get(m.from);
		Notif n = newNotification(m.cid, m.to, "chat", from.get("person_firstname").asText() + " " + from.get("person_lastname").asText(), m.text);
		n.data.put("from_id", m.from);
		n.data.put("from_firstname", from.get("person_firstname").asText());
		n.data.put("from_lastname", from.get("person_lastname").asText());
		n.data.put("link", "net.caldetra.mea.evsw://chat-detail/" + m.from + "/" + from.get("person_firstname").asText());
	}

	// POST /me/syncchat/{sid}/{cid} {"partner_id"} or [messageIds]: marks received messages read
	Resp syncChat(String[] s, JsonNode in) {
		String pid = s.length > 2 ? person(s[2]) : null;
		if (pid == null) return error(401, "invalid session");
		Conv c = s.length > 3 ? conv(s[3]) : null;
		if (c == null) return error(404, "convention not found");
		Set<String> ids = new HashSet<>();
		for (JsonNode id : in) ids.add(id.asText());
		int n = 0;
		for (Msg m : chat) {
			if (m.cid == c.id && m.to.equals(pid) && !m.read && (in.isArray() ? ids.contains(String.valueOf(m.id)) : m.from.equals(text(in, "partner_id")))) {
				m.read = true;
				n++;
			}
		}
		return json(200, M.createObjectNode().put("status", "success").put("read", n));
	}

	// POST /beacon-tracking/{cid}/{sid|uuid} (form tracking_type, uuid, token)
	Resp beaconTracking(String[] s, JsonNode in) {
		Conv c = s.length > 2 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		ObjectNode t = ((ObjectNode) in.deepCopy()).put("convention_id", c.id).put("person_id", pid).put("unix_ts", now());
		tracking.add(t);
		return json(200, M.createObjectNode().put("status", "success"));
	}

	// POST /location-visit/{cid}/{sid|uuid} [{"location_id","timestamp"}]
	Resp locationVisit(String[] s, JsonNode in) {
		Conv c = s.length > 2 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		JsonNode locations = offline(c).get("locations");
		boolean first = false;
		for (JsonNode v : in) {
			JsonNode loc = findRow(locations, "location_id", v.path("location_id").asText());
			if (loc == null) continue;
			if (pid != null) {
				ud(c.id, pid).visits.add(loc.get("location_id").asText());
				touch(ud(c.id, pid));
			}
			first |= award(c.id, pid, "visit/" + loc.get("location_id").asText(), loc.get("location_gamification_points").asInt());
		}
		return rp(c, pid, first);
	}

	// POST /push[/{sid}] (form token, device, environment, convention_id): exactly {"success":true}
	Resp push(String[] s, JsonNode in) {
		String pid = null;
		if (s.length > 1 && (pid = person(s[1])) == null) return error(401, "invalid session");
		if (empty(text(in, "token"))) return json(200, M.createObjectNode().put("success", false));
		pushRegistrations.put(text(in, "token"), ((ObjectNode) in.deepCopy()).put("person_id", pid));
		return json(200, M.createObjectNode().put("success", true));
	}

	// GET, POST /notifications[/{cid}]/{sid|uuid}; POST body = [notificationIds] read by the user
	Resp notifications(String method, String[] s, JsonNode in) {
		if (s.length < 2) return error(404, "user missing");
		Conv c = null;
		if (s.length > 2 && (c = conv(s[1])) == null) return error(404, "convention not found");
		String seg = s[s.length - 1], pid = person(seg);
		if (deadSession(seg, pid)) return error(401, "invalid session");
		String userKey = pid != null ? pid : seg;
		if (method.equals("POST")) for (JsonNode id : in) readNotifications.put(userKey + "/" + id.asText(), now());
		return json(200, notificationList(c, userKey, pid));
	}

	// GET /leaderboard/{cid}/{sid}
	Resp leaderboard(String[] s) {
		String pid = s.length > 2 ? person(s[2]) : null;
		if (pid == null) return error(401, "invalid session");
		Conv c = conv(s[1]);
		if (c == null) return error(404, "convention not found");
		List<ObjectNode> list = new ArrayList<>();
		for (ObjectNode p : persons.values()) {
			String id = p.get("person_id").asText();
			if (inConv(p, c.id) && score(c.id, id) > 0) list.add(rankingProfile(c.id, id, false));
		}
		list.sort((a, b) -> Integer.compare(a.get("person_rank").asInt(), b.get("person_rank").asInt()));
		ArrayNode a = M.createArrayNode();
		for (ObjectNode o : list) {
			o.remove("gamification_notification");
			a.add(o);
		}
		return json(200, a);
	}

	// POST /person-scan/{cid}/{sid|uuid} {"person_id"}
	Resp personScan(String[] s, JsonNode in) {
		Conv c = s.length > 2 ? conv(s[1]) : null;
		if (c == null) return error(404, "convention not found");
		String pid = person(s[2]);
		if (deadSession(s[2], pid)) return error(401, "invalid session");
		String scanned = text(in, "person_id");
		if (scanned == null || !persons.containsKey(scanned) || !inConv(persons.get(scanned), c.id)) return error(404, "person not found");
		scans.add(M.createObjectNode().put("convention_id", c.id).put("person_id", pid != null ? pid : s[2]).put("scanned_id", scanned).put("unix_ts", now()));
		return rp(c, pid, award(c.id, pid, "scan/" + scanned, points(c, "scan")));
	}
}
