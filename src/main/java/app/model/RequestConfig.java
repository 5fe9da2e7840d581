/*
 * Holds a large set of request settings (connection, paging, location, session and signing values)
 * and moves them through an Android Parcel. Field initializers give the defaults for the no-arg
 * constructor, such as 8000 for both timeouts; the Parcel constructor assigns every field from the
 * stream. writeToParcel and the Parcel constructor must list fields in the same order and with
 * matching types, and that order differs from declaration order. Nested Badge, Tag and Segment
 * values are parceled inside the same stream, and subclasses append their own fields after these.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RequestConfig implements Parcelable {

    protected String host = "";

    protected String username = "";

    protected int connectTimeout = 8000;

    protected String password = "";

    protected int readTimeout = 8000;

    protected int port = 80;

    protected int sslPort = 80;

    protected int retryCount = 0;

    protected String path = "";

    protected String token = "";

    protected int revision = 1;

    protected String scheme = "";

    protected short mode = -1;

    protected int minSize = -1;

    protected int maxSize = -1;

    protected int minRate = -1;

    protected int maxRate = -1;

    protected String nonce = "";

    protected String salt = "";

    protected int attempts = 0;

    protected String locale = "";

    protected int cacheMode = 0;

    protected String region = null;

    protected int quality = 1;

    protected int index = -1;

    protected String label;

    protected String description;

    protected int level;

    protected int depth;

    protected String tag;

    protected int offset;

    protected int limit;

    protected int delay;

    protected String country;

    protected String city;

    protected String street;

    protected String zip;

    protected int mask = 0;

    protected String name = "";

    protected int start = -1;

    protected int end = -1;

    protected int step;

    protected Badge account;

    protected int kind;

    /**
     * Null after the no-arg constructor; the Parcel constructor always replaces it with an
     * ArrayList filled by readTypedList.
     */
    private List<Segment> segments;

    protected int count;

    protected int rank;

    protected int score;

    protected int weight;

    private int expiry;

    private int issuedAt;

    private String sessionId = null;

    private String session;

    private int hops;

    private int ttl = -1;

    private int budget = -1;

    private String referrer;

    private String extra;

    private Tag header;

    private int sequence;

    private String alias = null;

    private String secret;

    private String signature;

    private String hash = null;

    private String checksum = null;

    private String origin = null;

    private int state = 0;

    public RequestConfig() {
    }

    /**
     * Returns count as last set; the no-arg constructor leaves it 0, the Parcel constructor reads
     * it from the stream.
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Reads every field back in the exact sequence writeToParcel wrote it; any insertion, removal
     * or type change must be made at the same position on both sides, or every later value is
     * misread.
     */
    protected RequestConfig(Parcel in) {
        this.host = in.readString();
        this.username = in.readString();
        this.connectTimeout = in.readInt();
        this.password = in.readString();
        this.readTimeout = in.readInt();
        this.port = in.readInt();
        this.sslPort = in.readInt();
        this.retryCount = in.readInt();
        this.path = in.readString();
        this.token = in.readString();
        this.revision = in.readInt();
        this.scheme = in.readString();
        // mode was written with writeValue as a boxed Short, so it is read back with readValue and
        // unboxed; a plain readInt here would misread the type tag writeValue puts before the
        // value.
        this.mode = (Short) in.readValue(short.class.getClassLoader());
        this.minSize = in.readInt();
        this.maxSize = in.readInt();
        this.minRate = in.readInt();
        this.maxRate = in.readInt();
        this.nonce = in.readString();
        this.salt = in.readString();
        this.attempts = in.readInt();
        this.label = in.readString();
        this.description = in.readString();
        this.level = in.readInt();
        this.depth = in.readInt();
        this.tag = in.readString();
        this.offset = in.readInt();
        this.limit = in.readInt();
        this.count = in.readInt();
        this.rank = in.readInt();
        this.score = in.readInt();
        this.weight = in.readInt();
        this.delay = in.readInt();
        // locale is stored after delay in the stream even though it is declared earlier, so
        // declaration order is no guide to the wire layout.
        this.locale = in.readString();
        this.cacheMode = in.readInt();
        this.region = in.readString();
        this.country = in.readString();
        this.city = in.readString();
        this.street = in.readString();
        this.zip = in.readString();
        this.quality = in.readInt();
        this.index = in.readInt();
        this.mask = in.readInt();
        this.name = in.readString();
        this.start = in.readInt();
        this.end = in.readInt();
        this.step = in.readInt();
        // writeValue tags the value's kind, so a null account round-trips as null and a Badge is
        // rebuilt with the class loader that can find Badge.
        this.account = (Badge) in.readValue(Badge.class.getClassLoader());
        this.kind = in.readInt();
        this.alias = in.readString();
        this.secret = in.readString();
        this.expiry = in.readInt();
        this.signature = in.readString();
        this.issuedAt = in.readInt();
        this.sessionId = in.readString();
        this.session = in.readString();
        this.hash = in.readString();
        this.checksum = in.readString();
        this.origin = in.readString();
        this.referrer = in.readString();
        this.hops = in.readInt();
        this.ttl = in.readInt();
        this.budget = in.readInt();
        this.extra = in.readString();
        // header follows the same boxed path as account, using Tag's class loader.
        this.header = (Tag) in.readValue(Tag.class.getClassLoader());
        this.state = in.readInt();
        this.sequence = in.readInt();
        // A fresh list is created first because readTypedList fills the list it is given rather
        // than returning one.
        this.segments = new ArrayList<Segment>();
        in.readTypedList(this.segments, Segment.CREATOR);
    }

    /**
     * Entry point Android uses to rebuild instances and typed arrays of this exact class from a
     * Parcel.
     */
    public static final Creator<RequestConfig> CREATOR = new Creator<RequestConfig>() {
        @Override
        public RequestConfig createFromParcel(Parcel in) {
            return new RequestConfig(in);
        }

        @Override
        public RequestConfig[] newArray(int size) {
            return new RequestConfig[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the fixed wire order; strings may be null, since writeString encodes
        // null and readString returns it.
        dest.writeString(this.host);
        dest.writeString(this.username);
        dest.writeInt(this.connectTimeout);
        dest.writeString(this.password);
        dest.writeInt(this.readTimeout);
        dest.writeInt(this.port);
        dest.writeInt(this.sslPort);
        dest.writeInt(this.retryCount);
        dest.writeString(this.path);
        dest.writeString(this.token);
        dest.writeInt(this.revision);
        dest.writeString(this.scheme);
        // Autoboxes the short to a Short so writeValue can tag and store it; the reader unboxes it
        // the same way.
        dest.writeValue(this.mode);
        dest.writeInt(this.minSize);
        dest.writeInt(this.maxSize);
        dest.writeInt(this.minRate);
        dest.writeInt(this.maxRate);
        dest.writeString(this.nonce);
        dest.writeString(this.salt);
        dest.writeInt(this.attempts);
        dest.writeString(this.label);
        dest.writeString(this.description);
        dest.writeInt(this.level);
        dest.writeInt(this.depth);
        dest.writeString(this.tag);
        dest.writeInt(this.offset);
        dest.writeInt(this.limit);
        dest.writeInt(this.count);
        dest.writeInt(this.rank);
        dest.writeInt(this.score);
        dest.writeInt(this.weight);
        dest.writeInt(this.delay);
        dest.writeString(this.locale);
        dest.writeInt(this.cacheMode);
        dest.writeString(this.region);
        dest.writeString(this.country);
        dest.writeString(this.city);
        dest.writeString(this.street);
        dest.writeString(this.zip);
        dest.writeInt(this.quality);
        dest.writeInt(this.index);
        dest.writeInt(this.mask);
        dest.writeString(this.name);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        dest.writeInt(this.step);
        dest.writeValue(this.account);
        dest.writeInt(this.kind);
        dest.writeString(this.alias);
        dest.writeString(this.secret);
        dest.writeInt(this.expiry);
        dest.writeString(this.signature);
        dest.writeInt(this.issuedAt);
        dest.writeString(this.sessionId);
        dest.writeString(this.session);
        dest.writeString(this.hash);
        dest.writeString(this.checksum);
        dest.writeString(this.origin);
        dest.writeString(this.referrer);
        dest.writeInt(this.hops);
        dest.writeInt(this.ttl);
        dest.writeInt(this.budget);
        dest.writeString(this.extra);
        dest.writeValue(this.header);
        dest.writeInt(this.state);
        dest.writeInt(this.sequence);
        // The list goes last; writeTypedList writes each Segment through its own writeToParcel.
        dest.writeTypedList(this.segments);
    }
}
