// Seed data and per-user state of the stand-in zhaimao backend (LocalServer); read from /localserver/data.json.
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Model {
    public List<City> cities = new ArrayList<>();
    public List<District> districts = new ArrayList<>();
    public List<Area> areas = new ArrayList<>();
    public List<Community> communities = new ArrayList<>();
    public List<Expert> experts = new ArrayList<>();
    public List<House> houses = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    /** Template every new user starts from; dates in it are day offsets from today ("+1", "-2 14:20"). */
    public User user = new User();

    public static class City { public String id, name, pinyin; }

    public static class District { public String id, cityId, name; }

    public static class Area { public String id, districtId, name; }

    /** kind "1" 小区, "2" 新房 project. */
    public static class Community {
        public String id, kind, cityId, districtId, areaId, name, unitPrice, purpose, decorate, covered, plotRatio,
                greeningRate, propertyFee, propertyCompany, developers;
        public double lat, lng;
    }

    /** kind "1" community expert, "2" project expert; communities = ids of the communities served. */
    public static class Expert {
        public String id, kind, cityId, name, level, levelTitle, info, mobile;
        public List<String> communities = new ArrayList<>();
        public double lat, lng;
    }

    public static class House {
        public String id, communityId, expertId, title, bedroom, hall, toilet, acreage, toward, price, purpose, decorate,
                covered, the_floor, total_floor, info, commission, houseStatus;
    }

    /** PAGEINFO banner; cityId "" is the default for its type. */
    public static class Banner { public String type, cityId, title, info; }

    public static class User {
        public String id = "", name = "", mobile = "";
        /** mobile number → pending SMS code */
        public Map<String, String> codes = new HashMap<>();
        /** newest first */
        public List<Fav> favorites = new ArrayList<>();
        public List<Contact> contacts = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        public List<Deal> deals = new ArrayList<>();
        public List<Chat> chats = new ArrayList<>();
        public List<Viewing> schedule = new ArrayList<>();
    }

    /** type "1" house, "2" expert, "3" community */
    public static class Fav {
        public String type, id;
        public Fav() { }
        public Fav(String type, String id) { this.type = type; this.id = id; }
    }

    /** lastTime "yyyy-MM-dd HH:mm" */
    public static class Contact { public String expertId, lastTime; }

    /** Shown as type "2" while its deal is pending, else "1". time "yyyy-MM-dd HH:mm". */
    public static class Message { public String id, time, title, info, houseId, dealId = "", expertId = ""; }

    /** status "1" pending, "2" confirmed, "3" denied; contractTime "yyyy-MM-dd" */
    public static class Deal { public String id, houseId, expertId, houseNumber, contractTime, status; }

    public static class Chat {
        public String expertId, info, lastTime;
        public int unreadCount;
    }

    /** A viewing appointment; date "yyyy-MM-dd", time "HH:mm". */
    public static class Viewing {
        public String date, time, expertId, houseId, title, info;
        public Viewing() { }
        public Viewing(String date, String time, String expertId, String houseId, String title, String info) {
            this.date = date; this.time = time; this.expertId = expertId; this.houseId = houseId;
            this.title = title; this.info = info;
        }
    }

    public static class Comment {
        public final String userId, expertId, score, comment, time;
        public Comment(String userId, String expertId, String score, String comment, String time) {
            this.userId = userId; this.expertId = expertId; this.score = score; this.comment = comment; this.time = time;
        }
    }

    public static class Suggestion {
        public final String userId, info, time;
        public Suggestion(String userId, String info, String time) { this.userId = userId; this.info = info; this.time = time; }
    }

    /** An uploaded file; path is where it is served, under the server's url(). */
    public static class Upload {
        public final String userId, name, contentType, path;
        public final byte[] bytes;
        public Upload(String userId, String name, String contentType, String path, byte[] bytes) {
            this.userId = userId; this.name = name; this.contentType = contentType; this.path = path; this.bytes = bytes;
        }
    }
}
