// Stand-in for the app's own server: the data it holds, in memory, started from seed.json
// (on the class path as server/seed.json). Plain public fields so that tests can look inside.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class Store {

	public static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");

	public static class User {
		public String id, loginName = "", password = "", name = "", avatar = "", role = "1";
		public String gender = "", location = "", babies = "", title = "", professional = "";
		public String introduction = "", homeIllustration = "";
		public String unionId = "", openId = "";
		public int followedNumber, popularityNumber;
		public int[] radar = new int[5];
		public Baby baby;
		public String created;
	}

	public static class Baby {
		public String sex = "", state = "", parent = "", data = "";
	}

	public static class Article {
		public String id, category, title, summary = "", content = "", image = "", smallImage = "", expertId, created;
		public int type, readingCount;
		public Set<String> likedBy = new LinkedHashSet<String>();
	}

	public static class ArticleComment {
		public String id, articleId, authorId, parentId = "", content, created;
		public Set<String> likedBy = new LinkedHashSet<String>();
	}

	public static class Assessment {
		public String id, title, content = "", image = "", type = "1", created;
		public int personNumber;
	}

	public static class Post {
		public String id, authorId, content, created;
		public int shareCount;
		public Set<String> likedBy = new LinkedHashSet<String>();
	}

	public static class Comment {
		public String id, postId, authorId, parentId = "", content, created;
		public Set<String> likedBy = new LinkedHashSet<String>();
	}

	/** type "1" a comment on the receiver's post, "2" a reply to the receiver's comment; postId is sent as "to". */
	public static class Message {
		public String id, toUserId, fromUserId, type, postId, commentId, content, created;
		public boolean read;
	}

	/** type "3" an article (targetId = article id), "2" a comment on a post, "1" a post. */
	public static class Favorite {
		public String id, userId, type, targetId, created;
	}

	public static class Report {
		public String id, userId, commentId, content, created;
	}

	public static class Wish {
		public String id, userId, expertId, content, created;
	}

	public static class Feedback {
		public String id, userId, content, created;
	}

	public static class Application {
		public String id, userId, name, phone, content, created;
	}

	public static class CodeTry {
		public String userId, code, created;
	}

	public static class Settings {
		public String newmessageSet, soundSet;
	}

	public static class Text {
		public String title, content;
	}

	static class Seed {
		List<User> users;
		List<Article> articles;
		List<ArticleComment> articleComments;
		List<Assessment> assessments;
		List<Post> posts;
		List<Comment> comments;
		List<Message> messages;
		List<Favorite> favorites;
		Map<String, Text> texts;
		List<JsonObject> partners;
	}

	/** token -> user id; "" for a guest token. */
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	public final Map<String, ArticleComment> articleComments = new LinkedHashMap<String, ArticleComment>();
	public final Map<String, Assessment> assessments = new LinkedHashMap<String, Assessment>();
	public final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	public final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Favorite> favorites = new ArrayList<Favorite>();
	public final List<Report> reports = new ArrayList<Report>();
	public final List<Wish> wishes = new ArrayList<Wish>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<Application> applications = new ArrayList<Application>();
	public final List<CodeTry> codeTries = new ArrayList<CodeTry>();
	/** user id -> the last sound/message settings sent. */
	public final Map<String, Settings> settings = new LinkedHashMap<String, Settings>();
	/** "about", "privacy", "vip". */
	public final Map<String, Text> texts = new LinkedHashMap<String, Text>();
	public final List<JsonObject> partners = new ArrayList<JsonObject>();
	/** uploaded files by name, served at /upload/NAME. */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	public long nextId = 1000;

	public static Store load() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/server/seed.json");
		if (in == null) {
			throw new IOException("server/seed.json is not on the class path");
		}
		Seed seed;
		try {
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} finally {
			in.close();
		}
		Store s = new Store();
		for (User x : seed.users) s.users.put(x.id, x);
		for (Article x : seed.articles) s.articles.put(x.id, x);
		for (ArticleComment x : seed.articleComments) s.articleComments.put(x.id, x);
		for (Assessment x : seed.assessments) s.assessments.put(x.id, x);
		for (Post x : seed.posts) s.posts.put(x.id, x);
		for (Comment x : seed.comments) s.comments.put(x.id, x);
		s.messages.addAll(seed.messages);
		s.favorites.addAll(seed.favorites);
		s.texts.putAll(seed.texts);
		if (seed.partners != null) s.partners.addAll(seed.partners);
		return s;
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	public String newToken() {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, "");
		return t;
	}

	public static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		f.setTimeZone(TZ);
		return f.format(new Date());
	}
}
