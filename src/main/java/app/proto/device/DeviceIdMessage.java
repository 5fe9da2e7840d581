/*
 * A protobuf-lite message with one string field, number 1, that holds a device id. writeTo and
 * getSerializedSize skip the field when the string is empty, so an empty id encodes to zero bytes,
 * and the size is cached after the first computation. dynamicMethod is the lite runtime's single
 * dispatch point: it creates instances and builders, merges through a visitor, parses from a
 * stream and hands out one lazily created parser. The default instance is built and frozen once in
 * the static initializer, and parser() reaches the parser through it.
 */
package app.proto.device;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class DeviceIdMessage extends GeneratedMessageLite<DeviceIdMessage, DeviceIdMessage.Builder>
    implements MessageLiteOrBuilder {
  private DeviceIdMessage() {
    deviceId_ = "";
  }
  /**
   * Set to "" by the constructor and otherwise only assigned a read or visited string; an empty
   * value means the field is absent on the wire.
   */
  private String deviceId_;
  public String getDeviceId() {
    return deviceId_;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // An empty id is not written at all, so a message holding the default value serializes to
    // nothing.
    if (!this.deviceId_.isEmpty()) {
      output.writeString(1, this.getDeviceId());
    }
  }

  @Override
  public int getSerializedSize() {
    // A cached value of -1 means the size has not been computed yet. For example, the id "abc"
    // costs 1 tag byte, 1 length byte and 3 data bytes, so 5 is stored.
    int size = this.memoizedSerializedSize;
    if (size != -1) return size;
    size = 0;
    if (!this.deviceId_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream.computeStringSize(1, this.getDeviceId());
    }
    this.memoizedSerializedSize = size;
    return size;
  }

  public static Parser<DeviceIdMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new DeviceIdMessage();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        DeviceIdMessage other = (DeviceIdMessage) arg1;
        // Presence is judged by emptiness on each side, so during a merge a non-empty id from the
        // other message replaces this one.
        this.deviceId_ = visitor.visitString(!this.deviceId_.isEmpty(), this.deviceId_,
            !other.deviceId_.isEmpty(), other.deviceId_);
        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
            mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
              // readTag returns 0 at the end of the input, which ends the loop.
              int number = input.readTag();
            switch (number) {
              case 0: {
                done = true;
                break;
              }
              // Tag 10 is field 1 with wire type 2: (1 << 3) | 2 = 10. The read rejects bytes that
              // are not valid UTF-8.
              case 10: {
                String s = input.readStringRequireUtf8();
                this.deviceId_ = s;
                break;
              }
              default: {
                // Unknown fields are skipped; skipField returns false on an end-group tag, which
                // also stops parsing.
                if (!input.skipField(number)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse failures are rethrown unchecked, with the partly filled message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field means at most one parser is created even
        // with concurrent callers.
        if (PARSER == null) {
          synchronized (DeviceIdMessage.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<DeviceIdMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
    }
    throw new UnsupportedOperationException();
  }

  private static final DeviceIdMessage DEFAULT_INSTANCE;
  static {
      DEFAULT_INSTANCE = new DeviceIdMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }

  private static volatile Parser<DeviceIdMessage> PARSER;

  /**
   * Builder starts from the frozen default instance.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<DeviceIdMessage, Builder> implements
      MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
