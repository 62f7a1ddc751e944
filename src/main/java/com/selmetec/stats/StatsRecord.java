/*
 * Holds one flat record of several dozen scalar fields (strings, 32-bit ints and 64-bit longs) and
 * converts it to and from the protobuf wire format for the lite runtime. Values go in only through
 * the nested Builder. Its public setters, and the renamed aliases that reuse the same fields,
 * forward to private setters on the instance the builder wraps. writeTo and getSerializedSize walk
 * the fields in the same ascending order and skip any field still at its default, and the size is
 * cached after the first count. Reading goes through parseFrom or parser() into dynamicMethod,
 * where each wire tag is mapped back to its field. A single immutable default instance, made in
 * the static block, is the starting point for builders, parsing and the parser.
 */
package com.selmetec.stats;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Protobuf-lite message for stats data; the numbers passed to the stream
 * methods below are the proto field numbers.
 */
public final class StatsRecord extends com.google.protobuf.GeneratedMessageLite<StatsRecord, StatsRecord.Builder> implements com.google.protobuf.MessageLiteOrBuilder {

    /**
     * Builder that copies the message on write before setting a field.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<StatsRecord, Builder> implements com.google.protobuf.MessageLiteOrBuilder {

        /**
         * Starts from the shared default instance, so a fresh builder holds a record with every
         * string empty and every number zero. newBuilder reaches this constructor through the
         * NEW_BUILDER branch of dynamicMethod.
         */
        private Builder() {
            super(StatsRecord.defaultInstance);
        }

        public Builder setTitle(String value) {
            // copyOnWrite runs before the cast instance below is touched, and every setter in this
            // builder follows the same two steps. A null title makes the private setter throw
            // NullPointerException after the copy has been made, so the call fails instead of
            // returning the builder.
            copyOnWrite();
            ((StatsRecord) instance).setTitle(value);
            // Returning the builder lets calls chain, for example
            // newBuilder().setTitle(a).setLevel(2), each step changing the same wrapped instance.
            return this;
        }

        public Builder setSubtitle(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setSubtitle(value);
            return this;
        }

        public Builder setLevel(int value) {
            // Any int is stored, but 0 is the field default. With 0, writeTo leaves field 3 out
            // and a reader also ends with 0, so setting 0 and never calling this encode the same
            // way.
            copyOnWrite();
            ((StatsRecord) instance).setLevel(value);
            return this;
        }

        public Builder setDescription(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setDescription(value);
            return this;
        }

        public Builder setTimestamp(long value) {
            // Stored as int64 field 5 (tag 40). A negative value such as -1 costs ten varint bytes
            // plus one tag byte, while 0 is not written at all.
            copyOnWrite();
            ((StatsRecord) instance).setTimestamp(value);
            return this;
        }

        public Builder setDuration(long value) {
            // Duration is int64 field 6, so values beyond the int range survive a round trip
            // unchanged.
            copyOnWrite();
            ((StatsRecord) instance).setDuration(value);
            return this;
        }

        public Builder setImageUrl(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setImageUrl(value);
            return this;
        }

        public Builder setIconUrl(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setIconUrl(value);
            return this;
        }

        public Builder setRank(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setRank(value);
            return this;
        }

        public Builder setScore(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setScore(value);
            return this;
        }

        public Builder setStreak(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setStreak(value);
            return this;
        }

        public Builder setAuthor(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setAuthor(value);
            return this;
        }

        public Builder setUrl(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setUrl(value);
            return this;
        }

        public Builder setStartTime(long value) {
            // Start time is int64 field 14 and end time is field 15. Nothing here checks how the
            // two relate; both are stored exactly as given.
            copyOnWrite();
            ((StatsRecord) instance).setStartTime(value);
            return this;
        }

        public Builder setEndTime(long value) {
            // Field 15 is the last number whose tag (120) still fits in one varint byte; every
            // later field needs a two-byte tag.
            copyOnWrite();
            ((StatsRecord) instance).setEndTime(value);
            return this;
        }

        public Builder setFlags(int value) {
            // Flags go to field 18 as a plain int32. Its tag 144 takes two bytes, so flags = 1
            // costs three bytes on the wire.
            copyOnWrite();
            ((StatsRecord) instance).setFlags(value);
            return this;
        }

        public Builder setRevision(int value) {
            // Revision is field 19 (tag 152), stored without any range check.
            copyOnWrite();
            ((StatsRecord) instance).setRevision(value);
            return this;
        }

        public Builder setCoverUrl(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setCoverUrl(value);
            return this;
        }

        public Builder setThumbnailUrl(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setThumbnailUrl(value);
            return this;
        }

        public Builder setSourceName(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setSourceName(value);
            return this;
        }

        public Builder setWidth(int value) {
            // Width goes to field 24, wire tag 192 (24 << 3 with varint type 0), which needs two
            // varint bytes. Height is field 26 and depth is 27, so numbers 23 and 25 carry no
            // field in this record.
            copyOnWrite();
            ((StatsRecord) instance).setWidth(value);
            return this;
        }

        public Builder setHeight(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setHeight(value);
            return this;
        }

        public Builder setDepth(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setDepth(value);
            return this;
        }

        public Builder setMimeType(String value) {
            // Mime type is string field 28 (tag 226). Null is refused like every other string, and
            // an empty string leaves the field off the wire.
            copyOnWrite();
            ((StatsRecord) instance).setMimeType(value);
            return this;
        }

        public Builder setQuality(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setQuality(value);
            return this;
        }

        public Builder setCodec(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setCodec(value);
            return this;
        }

        public Builder setBitrate(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setBitrate(value);
            return this;
        }

        public Builder setChannels(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setChannels(value);
            return this;
        }

        public Builder setSampleRate(int value) {
            // Sample rate is field 33 (tag 264). A value of 44100 takes three varint bytes after
            // the two-byte tag, five bytes in all.
            copyOnWrite();
            ((StatsRecord) instance).setSampleRate(value);
            return this;
        }

        public Builder setFormat(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setFormat(value);
            return this;
        }

        public Builder setVolume(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setVolume(value);
            return this;
        }

        public Builder setPan(int value) {
            // Pan accepts negative values. A negative pan is written as a ten-byte varint under
            // tag 288, because int32 negatives are sign-extended to 64 bits.
            copyOnWrite();
            ((StatsRecord) instance).setPan(value);
            return this;
        }

        public Builder setCategory(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setCategory(value);
            return this;
        }

        public Builder setGenre(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setGenre(value);
            return this;
        }

        public Builder setAlbum(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setAlbum(value);
            return this;
        }

        public Builder setDiscCount(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setDiscCount(value);
            return this;
        }

        public Builder setBonus(int value) {
            // Bonus is int32 field 42 (tag 336). Zero and unset encode alike.
            copyOnWrite();
            ((StatsRecord) instance).setBonus(value);
            return this;
        }

        public Builder setCaption(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setCaption(value);
            return this;
        }

        public Builder setNotes(String value) {
            copyOnWrite();
            ((StatsRecord) instance).setNotes(value);
            return this;
        }

        public Builder setPriority(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setPriority(value);
            return this;
        }

        public Builder setWeight(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setWeight(value);
            return this;
        }

        public Builder setPosition(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setPosition(value);
            return this;
        }

        public Builder setOffset(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setOffset(value);
            return this;
        }

        public Builder setPadding(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setPadding(value);
            return this;
        }

        public Builder setAttempts(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setAttempts(value);
            return this;
        }

        public Builder setRetries(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setRetries(value);
            return this;
        }

        public Builder setLimit(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setLimit(value);
            return this;
        }

        public Builder setCapacity(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setCapacity(value);
            return this;
        }

        public Builder setThreshold(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setThreshold(value);
            return this;
        }

        public Builder setRatio(int value) {
            // The ratio is kept as a whole int, and no scaling is applied anywhere in this class.
            copyOnWrite();
            ((StatsRecord) instance).setRatio(value);
            return this;
        }

        public Builder setMinimum(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setMinimum(value);
            return this;
        }

        public Builder setMaximum(int value) {
            copyOnWrite();
            ((StatsRecord) instance).setMaximum(value);
            return this;
        }

        public Builder setTagline(String value) {
            // Tagline is field 59 and shares storage with setFcGameId below, so whichever of the
            // two runs last on a builder wins.
            copyOnWrite();
            ((StatsRecord) instance).setTagline(value);
            return this;
        }

        public Builder setSummary(String value) {
            // Summary is the highest field number, 60 (tag 482), and is written last by writeTo.
            copyOnWrite();
            ((StatsRecord) instance).setSummary(value);
            return this;
        }

        // The checkers screen's names for the fields it fills (the chess screens use the field
        // setters above): challenge id in category, player JSON in title and subtitle, result text
        // in caption, counts and flags in the int fields below.
        public Builder setChallengeId(String value) {
            // Same storage as setCategory: string field 37, written with tag 298. Calling both on
            // one builder keeps whichever ran last, and getCategory reads the challenge id back.
            return setCategory(value);
        }

        public Builder setWhitePlayerJson(String value) {
            // Shares field 1 (tag 10) with setTitle, so getTitle returns the white player JSON.
            // The value must be non-null, and an empty string is not written at all.
            return setTitle(value);
        }

        public Builder setBlackPlayerJson(String value) {
            // Shares field 2 (tag 18) with setSubtitle, and getSubtitle reads the black player
            // JSON back.
            return setSubtitle(value);
        }

        public Builder setResultText(String value) {
            // Lands in caption_, field 43, whose tag 346 takes two bytes on the wire. getCaption
            // returns it.
            return setCaption(value);
        }

        public Builder setHintCount(int value) {
            // The hint count lives in volume_, field 35 (tag 280). A count of 0 is omitted from
            // the output, and a parsed copy then holds 0 there too.
            return setVolume(value);
        }

        public Builder setUndoCount(int value) {
            // The undo count goes to offset_, field 48 (tag 384), the same slot setOffset writes.
            return setOffset(value);
        }

        public Builder setThreatCount(int value) {
            // The threat count goes to padding_, field 49 (tag 392), shared with setPadding.
            return setPadding(value);
        }

        public Builder setWithSelmeTec(int value) {
            // The int is stored unchanged in attempts_, field 50 (tag 400).
            return setAttempts(value);
        }

        public Builder setGameMode(int value) {
            // The game mode shares retries_, field 51 (tag 408), with setRetries.
            return setRetries(value);
        }

        public Builder setGameLevel(int value) {
            // The game level shares limit_, field 52 (tag 416), with setLimit.
            return setLimit(value);
        }

        // The live relay screen's names: tournament code in format, game id in tagline, result in
        // capacity.
        public Builder setTrnCode(String value) {
            // The tournament code is string field 34 (tag 274). Null is rejected, and getFormat
            // reads the code back.
            return setFormat(value);
        }

        public Builder setFcGameId(String value) {
            // The game id goes to tagline_, field 59 (tag 474), and is readable through
            // getTagline.
            return setTagline(value);
        }

        public Builder setMode(int value) {
            // Stored in capacity_, field 53 (tag 424). A later setCapacity on the same builder
            // overwrites it, and the reverse also holds.
            return setCapacity(value);
        }
    }

    /**
     * The one record with every field at its default. It is assigned in the static block and used
     * as the starting point by the Builder constructor, newBuilder, parseFrom, parser() and
     * GET_PARSER.
     */
    private static final StatsRecord defaultInstance;
    /**
     * Created lazily in GET_PARSER. It is volatile so that a parser published by one thread under
     * the class lock is seen fully built by threads that read it without the lock.
     */
    private static volatile com.google.protobuf.Parser<StatsRecord> parser;
    /**
     * Holds field 24. It is declared ahead of the other fields, but writeTo, getSerializedSize and
     * the merge handle it in field-number order like the rest.
     */
    private int width_;

    /**
     * String fields start as the empty string, never null, because writeTo, getSerializedSize and
     * the VISIT branch call isEmpty on them directly.
     */
    private String title_ = "";

    private String subtitle_ = "";

    private int level_;

    private String description_ = "";

    /**
     * Long fields (timestamp, duration, start and end time) use int64 encoding, so any long value
     * round-trips exactly.
     */
    private long timestamp_;

    private long duration_;

    private String imageUrl_ = "";

    private String iconUrl_ = "";

    private int rank_;

    private int score_;

    private int streak_;

    private String author_ = "";

    private String url_ = "";

    private long startTime_;

    private long endTime_;

    /**
     * label_ and extra_ (fields 16 and 17) can be read through getLabel and getExtra, but they
     * gain values only from parsing or the VISIT merge, since no builder method writes them.
     */
    private String label_ = "";

    private String extra_ = "";

    private int flags_;

    private int revision_;

    private String coverUrl_ = "";

    private String thumbnailUrl_ = "";

    private String sourceName_ = "";

    private int height_;

    private int depth_;

    private String mimeType_ = "";

    private int quality_;

    private String codec_ = "";

    private int bitrate_;

    private int channels_;

    private int sampleRate_;

    private String format_ = "";

    private int volume_;

    private int pan_;

    private String category_ = "";

    private String genre_ = "";

    private String album_ = "";

    /**
     * track_ (field 40, tag 320) likewise changes only through parsing or the merge.
     */
    private int track_;

    private int discCount_;

    private int bonus_;

    private String caption_ = "";

    private String notes_ = "";

    private int priority_;

    private int weight_;

    private int position_;

    private int offset_;

    private int padding_;

    private int attempts_;

    private int retries_;

    private int limit_;

    private int capacity_;

    private int threshold_;

    private int ratio_;

    private int minimum_;

    private int maximum_;

    /**
     * cap_ is field 58 (tag 464) and is separate from capacity_ at field 53. It too is set only by
     * parsing or the merge.
     */
    private int cap_;

    private String tagline_ = "";

    private String summary_ = "";

    /**
     * Private like every setter on the record, so outside code changes fields only through
     * Builder. The int setters accept any value without a check.
     */
    private void setWidth(int value) {
        this.width_ = value;
    }

    /**
     * Getter for title.
     */
    public String getTitle() {
        // Returns the stored reference. An unset record, or one parsed from bytes without field 1,
        // gives the empty string rather than null.
        return this.title_;
    }

    private void setTitle(String value) {
        // Null is refused because writeTo, getSerializedSize and the VISIT branch call isEmpty on
        // each string field. An empty string is accepted and simply leaves field 1 off the wire.
        if (value == null) {
            throw new NullPointerException();
        }
        this.title_ = value;
    }

    /**
     * Getter for subtitle.
     */
    public String getSubtitle() {
        return this.subtitle_;
    }

    private void setSubtitle(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.subtitle_ = value;
    }

    private void setLevel(int value) {
        this.level_ = value;
    }

    /**
     * Getter for description.
     */
    public String getDescription() {
        return this.description_;
    }

    private void setDescription(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.description_ = value;
    }

    private void setTimestamp(long value) {
        this.timestamp_ = value;
    }

    private void setDuration(long value) {
        this.duration_ = value;
    }

    /**
     * Getter for imageUrl.
     */
    public String getImageUrl() {
        return this.imageUrl_;
    }

    private void setImageUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.imageUrl_ = value;
    }

    /**
     * Getter for iconUrl.
     */
    public String getIconUrl() {
        return this.iconUrl_;
    }

    private void setIconUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.iconUrl_ = value;
    }

    private void setRank(int value) {
        this.rank_ = value;
    }

    private void setScore(int value) {
        this.score_ = value;
    }

    private void setStreak(int value) {
        this.streak_ = value;
    }

    /**
     * Getter for author.
     */
    public String getAuthor() {
        return this.author_;
    }

    private void setAuthor(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.author_ = value;
    }

    /**
     * Getter for url.
     */
    public String getUrl() {
        return this.url_;
    }

    private void setUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.url_ = value;
    }

    private void setStartTime(long value) {
        this.startTime_ = value;
    }

    private void setEndTime(long value) {
        this.endTime_ = value;
    }

    /**
     * Getter for label.
     */
    public String getLabel() {
        return this.label_;
    }

    /**
     * Getter for extra.
     */
    public String getExtra() {
        return this.extra_;
    }

    private void setFlags(int value) {
        this.flags_ = value;
    }

    private void setRevision(int value) {
        this.revision_ = value;
    }

    /**
     * Getter for coverUrl.
     */
    public String getCoverUrl() {
        return this.coverUrl_;
    }

    private void setCoverUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.coverUrl_ = value;
    }

    /**
     * Getter for thumbnailUrl.
     */
    public String getThumbnailUrl() {
        return this.thumbnailUrl_;
    }

    private void setThumbnailUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.thumbnailUrl_ = value;
    }

    /**
     * Getter for sourceName.
     */
    public String getSourceName() {
        return this.sourceName_;
    }

    private void setSourceName(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.sourceName_ = value;
    }

    private void setHeight(int value) {
        this.height_ = value;
    }

    private void setDepth(int value) {
        this.depth_ = value;
    }

    /**
     * Getter for mimeType.
     */
    public String getMimeType() {
        return this.mimeType_;
    }

    private void setMimeType(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.mimeType_ = value;
    }

    /**
     * Getter for quality.
     */
    public int getQuality() {
        // Returns 0 both when field 29 was never set and when parsed bytes lacked it; the two
        // cases can't be told apart.
        return this.quality_;
    }

    private void setQuality(int value) {
        this.quality_ = value;
    }

    /**
     * Getter for codec.
     */
    public String getCodec() {
        return this.codec_;
    }

    private void setCodec(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.codec_ = value;
    }

    private void setBitrate(int value) {
        this.bitrate_ = value;
    }

    /**
     * Getter for channels.
     */
    public int getChannels() {
        return this.channels_;
    }

    private void setChannels(int value) {
        this.channels_ = value;
    }

    private void setSampleRate(int value) {
        this.sampleRate_ = value;
    }

    /**
     * Getter for format.
     */
    public String getFormat() {
        return this.format_;
    }

    private void setFormat(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.format_ = value;
    }

    private void setVolume(int value) {
        this.volume_ = value;
    }

    /**
     * Getter for pan.
     */
    public int getPan() {
        // May be negative, since setPan and parsing both store any int32.
        return this.pan_;
    }

    private void setPan(int value) {
        this.pan_ = value;
    }

    /**
     * Getter for category.
     */
    public String getCategory() {
        return this.category_;
    }

    private void setCategory(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.category_ = value;
    }

    /**
     * Getter for genre.
     */
    public String getGenre() {
        return this.genre_;
    }

    private void setGenre(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.genre_ = value;
    }

    /**
     * Getter for album.
     */
    public String getAlbum() {
        return this.album_;
    }

    private void setAlbum(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.album_ = value;
    }

    private void setDiscCount(int value) {
        this.discCount_ = value;
    }

    private void setBonus(int value) {
        this.bonus_ = value;
    }

    /**
     * Getter for caption.
     */
    public String getCaption() {
        return this.caption_;
    }

    private void setCaption(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.caption_ = value;
    }

    /**
     * Getter for notes.
     */
    public String getNotes() {
        return this.notes_;
    }

    private void setNotes(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.notes_ = value;
    }

    private void setPriority(int value) {
        this.priority_ = value;
    }

    private void setWeight(int value) {
        this.weight_ = value;
    }

    private void setPosition(int value) {
        this.position_ = value;
    }

    private void setOffset(int value) {
        this.offset_ = value;
    }

    private void setPadding(int value) {
        this.padding_ = value;
    }

    private void setAttempts(int value) {
        this.attempts_ = value;
    }

    private void setRetries(int value) {
        this.retries_ = value;
    }

    private void setLimit(int value) {
        this.limit_ = value;
    }

    private void setCapacity(int value) {
        this.capacity_ = value;
    }

    private void setThreshold(int value) {
        this.threshold_ = value;
    }

    private void setRatio(int value) {
        this.ratio_ = value;
    }

    private void setMinimum(int value) {
        this.minimum_ = value;
    }

    private void setMaximum(int value) {
        this.maximum_ = value;
    }

    /**
     * Getter for tagline.
     */
    public String getTagline() {
        return this.tagline_;
    }

    private void setTagline(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.tagline_ = value;
    }

    /**
     * Getter for summary.
     */
    public String getSummary() {
        return this.summary_;
    }

    private void setSummary(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.summary_ = value;
    }

    /**
     * Writes every field that is not at its default value to the output stream.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // Fields are written in ascending number order, each guarded by a default check. These
        // guards must match getSerializedSize field by field, or the cached size will disagree
        // with the bytes actually written.
        if (!this.title_.isEmpty()) {
            // Tag 10 is field 1 shifted left three bits plus wire type 2. For a title of "ab" this
            // writes the tag byte, a length byte of 2 and the two UTF-8 bytes.
            output.writeString(1, getTitle());
        }
        if (!this.subtitle_.isEmpty()) {
            output.writeString(2, getSubtitle());
        }
        if (this.level_ != 0) {
            // Varint field: a level of 300 is written as tag byte 24 followed by two varint bytes.
            output.writeInt32(3, this.level_);
        }
        if (!this.description_.isEmpty()) {
            output.writeString(4, getDescription());
        }
        if (this.timestamp_ != 0) {
            output.writeInt64(5, this.timestamp_);
        }
        if (this.duration_ != 0) {
            output.writeInt64(6, this.duration_);
        }
        if (!this.imageUrl_.isEmpty()) {
            output.writeString(7, getImageUrl());
        }
        if (!this.iconUrl_.isEmpty()) {
            output.writeString(8, getIconUrl());
        }
        if (this.rank_ != 0) {
            output.writeInt32(9, this.rank_);
        }
        if (this.score_ != 0) {
            output.writeInt32(10, this.score_);
        }
        if (this.streak_ != 0) {
            output.writeInt32(11, this.streak_);
        }
        if (!this.author_.isEmpty()) {
            output.writeString(12, getAuthor());
        }
        if (!this.url_.isEmpty()) {
            output.writeString(13, getUrl());
        }
        if (this.startTime_ != 0) {
            output.writeInt64(14, this.startTime_);
        }
        if (this.endTime_ != 0) {
            output.writeInt64(15, this.endTime_);
        }
        if (!this.label_.isEmpty()) {
            // From field 16 on, every tag is 128 or more and takes two varint bytes; label's tag
            // is 130.
            output.writeString(16, getLabel());
        }
        if (!this.extra_.isEmpty()) {
            output.writeString(17, getExtra());
        }
        if (this.flags_ != 0) {
            output.writeInt32(18, this.flags_);
        }
        if (this.revision_ != 0) {
            output.writeInt32(19, this.revision_);
        }
        if (!this.coverUrl_.isEmpty()) {
            output.writeString(20, getCoverUrl());
        }
        if (!this.thumbnailUrl_.isEmpty()) {
            output.writeString(21, getThumbnailUrl());
        }
        if (!this.sourceName_.isEmpty()) {
            output.writeString(22, getSourceName());
        }
        if (this.width_ != 0) {
            // Width follows sourceName directly as field 24, and nothing is written under numbers
            // 23 or 25.
            output.writeInt32(24, this.width_);
        }
        if (this.height_ != 0) {
            output.writeInt32(26, this.height_);
        }
        if (this.depth_ != 0) {
            output.writeInt32(27, this.depth_);
        }
        if (!this.mimeType_.isEmpty()) {
            output.writeString(28, getMimeType());
        }
        if (this.quality_ != 0) {
            output.writeInt32(29, this.quality_);
        }
        if (!this.codec_.isEmpty()) {
            output.writeString(30, getCodec());
        }
        if (this.bitrate_ != 0) {
            output.writeInt32(31, this.bitrate_);
        }
        if (this.channels_ != 0) {
            output.writeInt32(32, this.channels_);
        }
        if (this.sampleRate_ != 0) {
            output.writeInt32(33, this.sampleRate_);
        }
        if (!this.format_.isEmpty()) {
            output.writeString(34, getFormat());
        }
        if (this.volume_ != 0) {
            output.writeInt32(35, this.volume_);
        }
        if (this.pan_ != 0) {
            output.writeInt32(36, this.pan_);
        }
        if (!this.category_.isEmpty()) {
            output.writeString(37, getCategory());
        }
        if (!this.genre_.isEmpty()) {
            output.writeString(38, getGenre());
        }
        if (!this.album_.isEmpty()) {
            output.writeString(39, getAlbum());
        }
        if (this.track_ != 0) {
            // track_ is written whenever it is non-zero, so a record parsed with field 40
            // re-serializes it unchanged.
            output.writeInt32(40, this.track_);
        }
        if (this.discCount_ != 0) {
            output.writeInt32(41, this.discCount_);
        }
        if (this.bonus_ != 0) {
            output.writeInt32(42, this.bonus_);
        }
        if (!this.caption_.isEmpty()) {
            output.writeString(43, getCaption());
        }
        if (!this.notes_.isEmpty()) {
            output.writeString(44, getNotes());
        }
        if (this.priority_ != 0) {
            output.writeInt32(45, this.priority_);
        }
        if (this.weight_ != 0) {
            output.writeInt32(46, this.weight_);
        }
        if (this.position_ != 0) {
            output.writeInt32(47, this.position_);
        }
        if (this.offset_ != 0) {
            output.writeInt32(48, this.offset_);
        }
        if (this.padding_ != 0) {
            output.writeInt32(49, this.padding_);
        }
        if (this.attempts_ != 0) {
            output.writeInt32(50, this.attempts_);
        }
        if (this.retries_ != 0) {
            output.writeInt32(51, this.retries_);
        }
        if (this.limit_ != 0) {
            output.writeInt32(52, this.limit_);
        }
        if (this.capacity_ != 0) {
            output.writeInt32(53, this.capacity_);
        }
        if (this.threshold_ != 0) {
            output.writeInt32(54, this.threshold_);
        }
        if (this.ratio_ != 0) {
            output.writeInt32(55, this.ratio_);
        }
        if (this.minimum_ != 0) {
            output.writeInt32(56, this.minimum_);
        }
        if (this.maximum_ != 0) {
            output.writeInt32(57, this.maximum_);
        }
        if (this.cap_ != 0) {
            // cap_ goes out as field 58 even though only parsing or the merge can give it a value.
            output.writeInt32(58, this.cap_);
        }
        if (!this.tagline_.isEmpty()) {
            output.writeString(59, getTagline());
        }
        if (!this.summary_.isEmpty()) {
            output.writeString(60, getSummary());
        }
    }

    /**
     * Computes the serialized size once and caches it.
     */
    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is the runtime's cache slot. A value of -1 means not yet
        // computed, so any other value is returned at once, and fields changed after the first
        // call are not reflected.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Reset from the -1 marker before the per-field sizes are added.
        size = 0;
        if (!this.title_.isEmpty()) {
            // Adding to 0 is the same as assigning. Each size covers the tag, any length prefix
            // and the payload, so a title of "ab" counts 1 + 1 + 2 = 4 bytes.
            size = 0 + com.google.protobuf.CodedOutputStream.computeStringSize(1, getTitle());
        }
        if (!this.subtitle_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(2, getSubtitle());
        }
        if (this.level_ != 0) {
            // A negative level counts a ten-byte varint plus the one-byte tag, 11 in all, because
            // int32 negatives are sign-extended to 64 bits.
            size += CodedOutputStream.computeInt32Size(3, this.level_);
        }
        if (!this.description_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(4, getDescription());
        }
        if (this.timestamp_ != 0) {
            size += CodedOutputStream.computeInt64Size(5, this.timestamp_);
        }
        if (this.duration_ != 0) {
            size += CodedOutputStream.computeInt64Size(6, this.duration_);
        }
        if (!this.imageUrl_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(7, getImageUrl());
        }
        if (!this.iconUrl_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(8, getIconUrl());
        }
        if (this.rank_ != 0) {
            size += CodedOutputStream.computeInt32Size(9, this.rank_);
        }
        if (this.score_ != 0) {
            size += CodedOutputStream.computeInt32Size(10, this.score_);
        }
        if (this.streak_ != 0) {
            size += CodedOutputStream.computeInt32Size(11, this.streak_);
        }
        if (!this.author_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(12, getAuthor());
        }
        if (!this.url_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(13, getUrl());
        }
        if (this.startTime_ != 0) {
            size += CodedOutputStream.computeInt64Size(14, this.startTime_);
        }
        if (this.endTime_ != 0) {
            size += CodedOutputStream.computeInt64Size(15, this.endTime_);
        }
        if (!this.label_.isEmpty()) {
            // Field 16 and later have two-byte tags, so a three-character ASCII label counts 2 + 1
            // + 3 = 6 bytes.
            size += com.google.protobuf.CodedOutputStream.computeStringSize(16, getLabel());
        }
        if (!this.extra_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(17, getExtra());
        }
        if (this.flags_ != 0) {
            size += CodedOutputStream.computeInt32Size(18, this.flags_);
        }
        if (this.revision_ != 0) {
            size += CodedOutputStream.computeInt32Size(19, this.revision_);
        }
        if (!this.coverUrl_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(20, getCoverUrl());
        }
        if (!this.thumbnailUrl_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(21, getThumbnailUrl());
        }
        if (!this.sourceName_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(22, getSourceName());
        }
        if (this.width_ != 0) {
            // A width of 1 counts 3 bytes: two for tag 192 and one for the value.
            size += CodedOutputStream.computeInt32Size(24, this.width_);
        }
        if (this.height_ != 0) {
            size += CodedOutputStream.computeInt32Size(26, this.height_);
        }
        if (this.depth_ != 0) {
            size += CodedOutputStream.computeInt32Size(27, this.depth_);
        }
        if (!this.mimeType_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(28, getMimeType());
        }
        if (this.quality_ != 0) {
            size += CodedOutputStream.computeInt32Size(29, this.quality_);
        }
        if (!this.codec_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(30, getCodec());
        }
        if (this.bitrate_ != 0) {
            size += CodedOutputStream.computeInt32Size(31, this.bitrate_);
        }
        if (this.channels_ != 0) {
            size += CodedOutputStream.computeInt32Size(32, this.channels_);
        }
        if (this.sampleRate_ != 0) {
            size += CodedOutputStream.computeInt32Size(33, this.sampleRate_);
        }
        if (!this.format_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(34, getFormat());
        }
        if (this.volume_ != 0) {
            size += CodedOutputStream.computeInt32Size(35, this.volume_);
        }
        if (this.pan_ != 0) {
            size += CodedOutputStream.computeInt32Size(36, this.pan_);
        }
        if (!this.category_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(37, getCategory());
        }
        if (!this.genre_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(38, getGenre());
        }
        if (!this.album_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(39, getAlbum());
        }
        if (this.track_ != 0) {
            size += CodedOutputStream.computeInt32Size(40, this.track_);
        }
        if (this.discCount_ != 0) {
            size += CodedOutputStream.computeInt32Size(41, this.discCount_);
        }
        if (this.bonus_ != 0) {
            size += CodedOutputStream.computeInt32Size(42, this.bonus_);
        }
        if (!this.caption_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(43, getCaption());
        }
        if (!this.notes_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(44, getNotes());
        }
        if (this.priority_ != 0) {
            size += CodedOutputStream.computeInt32Size(45, this.priority_);
        }
        if (this.weight_ != 0) {
            size += CodedOutputStream.computeInt32Size(46, this.weight_);
        }
        if (this.position_ != 0) {
            size += CodedOutputStream.computeInt32Size(47, this.position_);
        }
        if (this.offset_ != 0) {
            size += CodedOutputStream.computeInt32Size(48, this.offset_);
        }
        if (this.padding_ != 0) {
            size += CodedOutputStream.computeInt32Size(49, this.padding_);
        }
        if (this.attempts_ != 0) {
            size += CodedOutputStream.computeInt32Size(50, this.attempts_);
        }
        if (this.retries_ != 0) {
            size += CodedOutputStream.computeInt32Size(51, this.retries_);
        }
        if (this.limit_ != 0) {
            size += CodedOutputStream.computeInt32Size(52, this.limit_);
        }
        if (this.capacity_ != 0) {
            size += CodedOutputStream.computeInt32Size(53, this.capacity_);
        }
        if (this.threshold_ != 0) {
            size += CodedOutputStream.computeInt32Size(54, this.threshold_);
        }
        if (this.ratio_ != 0) {
            size += CodedOutputStream.computeInt32Size(55, this.ratio_);
        }
        if (this.minimum_ != 0) {
            size += CodedOutputStream.computeInt32Size(56, this.minimum_);
        }
        if (this.maximum_ != 0) {
            size += CodedOutputStream.computeInt32Size(57, this.maximum_);
        }
        if (this.cap_ != 0) {
            size += CodedOutputStream.computeInt32Size(58, this.cap_);
        }
        if (!this.tagline_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(59, getTagline());
        }
        if (!this.summary_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(60, getSummary());
        }
        // The size is stored before returning so that later calls skip the recount. A record with
        // every field at its default caches and returns 0.
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Parses with the default instance as the prototype. An empty array yields a record equal to
     * the default, because the first readTag returns 0. Bytes that don't parse, including invalid
     * UTF-8 in a string field, end in an exception instead of a result.
     */
    public static StatsRecord parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return (StatsRecord) com.google.protobuf.GeneratedMessageLite.parseFrom(defaultInstance, data);
    }

    /**
     * Returns a Builder seeded from the default instance. The cast holds because NEW_BUILDER in
     * dynamicMethod creates exactly this Builder type.
     */
    public static Builder newBuilder() {
        return (Builder) defaultInstance.toBuilder();
    }

    /**
     * Private, so instances come only from the static block, NEW_MUTABLE_INSTANCE and builders.
     */
    private StatsRecord() {
    }

    /**
     * The single entry point through which the lite runtime asks for instances, builders, merges,
     * parsing and the parser. Each MethodToInvoke value selects one branch, and arg0 and arg1 mean
     * different things in each branch.
     */
    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                // A blank mutable record, which the runtime fills while building or parsing.
                return new StatsRecord();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                // No field is required, so there is nothing to check and a non-null value is
                // returned.
                return defaultInstance;
            case MAKE_IMMUTABLE:
                // There is nothing to freeze, since every field is a String or a primitive and
                // none is a list or a map.
                return null;
            case VISIT:
                // arg0 is the visitor and arg1 is the record whose values are combined into this
                // one.
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                StatsRecord other = (StatsRecord) arg1;
                // Each call passes whether this and other hold a non-default value, plus both
                // values, and the visitor's choice is stored back. With the runtime's merge
                // visitor, a non-empty string in other replaces this one, while an empty one
                // leaves this one alone.
                this.title_ = visitor.visitString(!this.title_.isEmpty(), this.title_, !other.title_.isEmpty(), other.title_);
                this.subtitle_ = visitor.visitString(!this.subtitle_.isEmpty(), this.subtitle_, !other.subtitle_.isEmpty(), other.subtitle_);
                // Int fields treat 0 as not present. With this level at 5, merging other = 0 keeps
                // 5, while other = 7 gives 7.
                this.level_ = visitor.visitInt(this.level_ != 0, this.level_, other.level_ != 0, other.level_);
                this.description_ = visitor.visitString(!this.description_.isEmpty(), this.description_, !other.description_.isEmpty(), other.description_);
                this.timestamp_ = visitor.visitLong(this.timestamp_ != 0, this.timestamp_, other.timestamp_ != 0, other.timestamp_);
                this.duration_ = visitor.visitLong(this.duration_ != 0, this.duration_, other.duration_ != 0, other.duration_);
                this.imageUrl_ = visitor.visitString(!this.imageUrl_.isEmpty(), this.imageUrl_, !other.imageUrl_.isEmpty(), other.imageUrl_);
                this.iconUrl_ = visitor.visitString(!this.iconUrl_.isEmpty(), this.iconUrl_, !other.iconUrl_.isEmpty(), other.iconUrl_);
                this.rank_ = visitor.visitInt(this.rank_ != 0, this.rank_, other.rank_ != 0, other.rank_);
                this.score_ = visitor.visitInt(this.score_ != 0, this.score_, other.score_ != 0, other.score_);
                this.streak_ = visitor.visitInt(this.streak_ != 0, this.streak_, other.streak_ != 0, other.streak_);
                this.author_ = visitor.visitString(!this.author_.isEmpty(), this.author_, !other.author_.isEmpty(), other.author_);
                this.url_ = visitor.visitString(!this.url_.isEmpty(), this.url_, !other.url_.isEmpty(), other.url_);
                this.startTime_ = visitor.visitLong(this.startTime_ != 0, this.startTime_, other.startTime_ != 0, other.startTime_);
                this.endTime_ = visitor.visitLong(this.endTime_ != 0, this.endTime_, other.endTime_ != 0, other.endTime_);
                // label_ and extra_ take part in the merge like every other field, which is one of
                // the two ways they can gain values.
                this.label_ = visitor.visitString(!this.label_.isEmpty(), this.label_, !other.label_.isEmpty(), other.label_);
                this.extra_ = visitor.visitString(!this.extra_.isEmpty(), this.extra_, !other.extra_.isEmpty(), other.extra_);
                this.flags_ = visitor.visitInt(this.flags_ != 0, this.flags_, other.flags_ != 0, other.flags_);
                this.revision_ = visitor.visitInt(this.revision_ != 0, this.revision_, other.revision_ != 0, other.revision_);
                this.coverUrl_ = visitor.visitString(!this.coverUrl_.isEmpty(), this.coverUrl_, !other.coverUrl_.isEmpty(), other.coverUrl_);
                this.thumbnailUrl_ = visitor.visitString(!this.thumbnailUrl_.isEmpty(), this.thumbnailUrl_, !other.thumbnailUrl_.isEmpty(), other.thumbnailUrl_);
                this.sourceName_ = visitor.visitString(!this.sourceName_.isEmpty(), this.sourceName_, !other.sourceName_.isEmpty(), other.sourceName_);
                this.width_ = visitor.visitInt(this.width_ != 0, this.width_, other.width_ != 0, other.width_);
                this.height_ = visitor.visitInt(this.height_ != 0, this.height_, other.height_ != 0, other.height_);
                this.depth_ = visitor.visitInt(this.depth_ != 0, this.depth_, other.depth_ != 0, other.depth_);
                this.mimeType_ = visitor.visitString(!this.mimeType_.isEmpty(), this.mimeType_, !other.mimeType_.isEmpty(), other.mimeType_);
                this.quality_ = visitor.visitInt(this.quality_ != 0, this.quality_, other.quality_ != 0, other.quality_);
                this.codec_ = visitor.visitString(!this.codec_.isEmpty(), this.codec_, !other.codec_.isEmpty(), other.codec_);
                this.bitrate_ = visitor.visitInt(this.bitrate_ != 0, this.bitrate_, other.bitrate_ != 0, other.bitrate_);
                this.channels_ = visitor.visitInt(this.channels_ != 0, this.channels_, other.channels_ != 0, other.channels_);
                this.sampleRate_ = visitor.visitInt(this.sampleRate_ != 0, this.sampleRate_, other.sampleRate_ != 0, other.sampleRate_);
                this.format_ = visitor.visitString(!this.format_.isEmpty(), this.format_, !other.format_.isEmpty(), other.format_);
                this.volume_ = visitor.visitInt(this.volume_ != 0, this.volume_, other.volume_ != 0, other.volume_);
                this.pan_ = visitor.visitInt(this.pan_ != 0, this.pan_, other.pan_ != 0, other.pan_);
                this.category_ = visitor.visitString(!this.category_.isEmpty(), this.category_, !other.category_.isEmpty(), other.category_);
                this.genre_ = visitor.visitString(!this.genre_.isEmpty(), this.genre_, !other.genre_.isEmpty(), other.genre_);
                this.album_ = visitor.visitString(!this.album_.isEmpty(), this.album_, !other.album_.isEmpty(), other.album_);
                this.track_ = visitor.visitInt(this.track_ != 0, this.track_, other.track_ != 0, other.track_);
                this.discCount_ = visitor.visitInt(this.discCount_ != 0, this.discCount_, other.discCount_ != 0, other.discCount_);
                this.bonus_ = visitor.visitInt(this.bonus_ != 0, this.bonus_, other.bonus_ != 0, other.bonus_);
                this.caption_ = visitor.visitString(!this.caption_.isEmpty(), this.caption_, !other.caption_.isEmpty(), other.caption_);
                this.notes_ = visitor.visitString(!this.notes_.isEmpty(), this.notes_, !other.notes_.isEmpty(), other.notes_);
                this.priority_ = visitor.visitInt(this.priority_ != 0, this.priority_, other.priority_ != 0, other.priority_);
                this.weight_ = visitor.visitInt(this.weight_ != 0, this.weight_, other.weight_ != 0, other.weight_);
                this.position_ = visitor.visitInt(this.position_ != 0, this.position_, other.position_ != 0, other.position_);
                this.offset_ = visitor.visitInt(this.offset_ != 0, this.offset_, other.offset_ != 0, other.offset_);
                this.padding_ = visitor.visitInt(this.padding_ != 0, this.padding_, other.padding_ != 0, other.padding_);
                this.attempts_ = visitor.visitInt(this.attempts_ != 0, this.attempts_, other.attempts_ != 0, other.attempts_);
                this.retries_ = visitor.visitInt(this.retries_ != 0, this.retries_, other.retries_ != 0, other.retries_);
                this.limit_ = visitor.visitInt(this.limit_ != 0, this.limit_, other.limit_ != 0, other.limit_);
                this.capacity_ = visitor.visitInt(this.capacity_ != 0, this.capacity_, other.capacity_ != 0, other.capacity_);
                this.threshold_ = visitor.visitInt(this.threshold_ != 0, this.threshold_, other.threshold_ != 0, other.threshold_);
                this.ratio_ = visitor.visitInt(this.ratio_ != 0, this.ratio_, other.ratio_ != 0, other.ratio_);
                this.minimum_ = visitor.visitInt(this.minimum_ != 0, this.minimum_, other.minimum_ != 0, other.minimum_);
                this.maximum_ = visitor.visitInt(this.maximum_ != 0, this.maximum_, other.maximum_ != 0, other.maximum_);
                this.cap_ = visitor.visitInt(this.cap_ != 0, this.cap_, other.cap_ != 0, other.cap_);
                this.tagline_ = visitor.visitString(!this.tagline_.isEmpty(), this.tagline_, !other.tagline_.isEmpty(), other.tagline_);
                this.summary_ = visitor.visitString(!this.summary_.isEmpty(), this.summary_, !other.summary_.isEmpty(), other.summary_);
                com.google.protobuf.GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                // Returns this after merging in place.
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensions = (com.google.protobuf.ExtensionRegistryLite) arg1;
                // Reads tag by tag until the input ends or skipField reports an end-group tag.
                boolean done = false;
                while (!done) {
                    try {
                        // A tag packs the field number and wire type as number << 3 | type;
                        // readTag returns 0 at the end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // Tag 10 is field 1, length-delimited. readStringRequireUtf8
                                // rejects bytes that aren't valid UTF-8. When a field appears
                                // twice, the later value overwrites the earlier one.
                                this.title_ = input.readStringRequireUtf8();
                                break;
                            case 18:
                                this.subtitle_ = input.readStringRequireUtf8();
                                break;
                            case 24:
                                // Tag 24 is field 3 as a varint, read back into a signed 32-bit
                                // int.
                                this.level_ = input.readInt32();
                                break;
                            case 34:
                                this.description_ = input.readStringRequireUtf8();
                                break;
                            case 40:
                                // Tag 40 is field 5, read as a full 64-bit varint.
                                this.timestamp_ = input.readInt64();
                                break;
                            case 48:
                                this.duration_ = input.readInt64();
                                break;
                            case 58:
                                this.imageUrl_ = input.readStringRequireUtf8();
                                break;
                            case 66:
                                this.iconUrl_ = input.readStringRequireUtf8();
                                break;
                            case 72:
                                this.rank_ = input.readInt32();
                                break;
                            case 80:
                                this.score_ = input.readInt32();
                                break;
                            case 88:
                                this.streak_ = input.readInt32();
                                break;
                            case 98:
                                this.author_ = input.readStringRequireUtf8();
                                break;
                            case 106:
                                this.url_ = input.readStringRequireUtf8();
                                break;
                            case 112:
                                this.startTime_ = input.readInt64();
                                break;
                            case 120:
                                this.endTime_ = input.readInt64();
                                break;
                            case 130:
                                // Tags 130 and 138 are the two-byte tags for fields 16 and 17.
                                this.label_ = input.readStringRequireUtf8();
                                break;
                            case 138:
                                this.extra_ = input.readStringRequireUtf8();
                                break;
                            case 144:
                                this.flags_ = input.readInt32();
                                break;
                            case 152:
                                this.revision_ = input.readInt32();
                                break;
                            case 162:
                                this.coverUrl_ = input.readStringRequireUtf8();
                                break;
                            case 170:
                                this.thumbnailUrl_ = input.readStringRequireUtf8();
                                break;
                            case 178:
                                this.sourceName_ = input.readStringRequireUtf8();
                                break;
                            case 192:
                                // Tag 192 is field 24. Any tag for numbers 23 or 25 falls to the
                                // default branch and is skipped.
                                this.width_ = input.readInt32();
                                break;
                            case 208:
                                this.height_ = input.readInt32();
                                break;
                            case 216:
                                this.depth_ = input.readInt32();
                                break;
                            case 226:
                                this.mimeType_ = input.readStringRequireUtf8();
                                break;
                            case 232:
                                this.quality_ = input.readInt32();
                                break;
                            case 242:
                                this.codec_ = input.readStringRequireUtf8();
                                break;
                            case 248:
                                this.bitrate_ = input.readInt32();
                                break;
                            case 256:
                                this.channels_ = input.readInt32();
                                break;
                            case 264:
                                this.sampleRate_ = input.readInt32();
                                break;
                            case 274:
                                this.format_ = input.readStringRequireUtf8();
                                break;
                            case 280:
                                this.volume_ = input.readInt32();
                                break;
                            case 288:
                                this.pan_ = input.readInt32();
                                break;
                            case 298:
                                this.category_ = input.readStringRequireUtf8();
                                break;
                            case 306:
                                this.genre_ = input.readStringRequireUtf8();
                                break;
                            case 314:
                                this.album_ = input.readStringRequireUtf8();
                                break;
                            case 320:
                                this.track_ = input.readInt32();
                                break;
                            case 328:
                                this.discCount_ = input.readInt32();
                                break;
                            case 336:
                                this.bonus_ = input.readInt32();
                                break;
                            case 346:
                                this.caption_ = input.readStringRequireUtf8();
                                break;
                            case 354:
                                this.notes_ = input.readStringRequireUtf8();
                                break;
                            case 360:
                                this.priority_ = input.readInt32();
                                break;
                            case 368:
                                this.weight_ = input.readInt32();
                                break;
                            case 376:
                                this.position_ = input.readInt32();
                                break;
                            case 384:
                                this.offset_ = input.readInt32();
                                break;
                            case 392:
                                this.padding_ = input.readInt32();
                                break;
                            case 400:
                                this.attempts_ = input.readInt32();
                                break;
                            case 408:
                                this.retries_ = input.readInt32();
                                break;
                            case 416:
                                this.limit_ = input.readInt32();
                                break;
                            case 424:
                                this.capacity_ = input.readInt32();
                                break;
                            case 432:
                                this.threshold_ = input.readInt32();
                                break;
                            case 440:
                                this.ratio_ = input.readInt32();
                                break;
                            case 448:
                                this.minimum_ = input.readInt32();
                                break;
                            case 456:
                                this.maximum_ = input.readInt32();
                                break;
                            case 464:
                                this.cap_ = input.readInt32();
                                break;
                            case 474:
                                this.tagline_ = input.readStringRequireUtf8();
                                break;
                            case 482:
                                this.summary_ = input.readStringRequireUtf8();
                                break;
                            default:
                                // Unknown tags are skipped. That includes tags for unlisted field
                                // numbers and a known number sent with a different wire type, such
                                // as title as a varint (tag 8). skipField returns false for an
                                // end-group tag, which ends the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // A malformed message is wrapped in a RuntimeException, with this partly
                        // filled record attached as the unfinished message, so fields read before
                        // the error remain available to whoever handles it.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are first turned into InvalidProtocolBufferException
                        // with the same message text, so the cause always has the same exception
                        // type.
                        throw new RuntimeException(new com.google.protobuf.InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
            // MERGE_FROM_STREAM falls through to here after the loop, reaching the break and the
            // final return of defaultInstance. The parsed values stay in this.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unlocked read keeps later calls cheap, and the
                // second check under the class lock stops two threads from each making a parser.
                if (parser == null) {
                    synchronized (StatsRecord.class) {
                        if (parser == null) {
                            // One parser built from the default instance serves every caller after
                            // this point.
                            parser = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                // Any other MethodToInvoke value is not handled by this message and fails at once.
                throw new UnsupportedOperationException();
        }
        // Reached from GET_DEFAULT_INSTANCE and, by fall-through, from MERGE_FROM_STREAM.
        return defaultInstance;
    }

    public static Parser<StatsRecord> parser() {
        // getParserForType asks dynamicMethod for GET_PARSER, so this returns the same lazily made
        // parser each time.
        return defaultInstance.getParserForType();
    }

    static {
        // Runs at class load, before any builder or parse can use defaultInstance. The Builder
        // constructor reads that field, so it must be assigned here first.
        StatsRecord stats_record = new StatsRecord();
        defaultInstance = stats_record;
        // makeImmutable goes through the MAKE_IMMUTABLE branch, which has nothing to freeze for
        // this record's fields.
        stats_record.makeImmutable();
    }
}
