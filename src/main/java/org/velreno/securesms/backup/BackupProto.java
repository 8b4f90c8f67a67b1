/*
 * Defines the backup schema as protobuf message classes for the GeneratedMessageV3 runtime. At
 * class load a serialized file descriptor is built, and each nested message gets a descriptor and
 * a reflection accessor table. For every nested type there is an immutable message class paired
 * with a mutable Builder. Callers fill a Builder through its set, add, merge and nested-builder
 * methods; build() or buildPartial() then copies that state into a message whose lists are
 * read-only. Parsing runs the other way: each PARSER makes a fresh Builder, merges the wire data
 * into it and returns buildPartial(). Each class tracks field presence in an int bit mask, which
 * buildPartial copies across unchanged.
 */
package org.velreno.securesms.backup;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Holds the backup schema's file descriptor and, for each nested message, its descriptor and the
 * reflection table the protobuf runtime uses to bind fields to accessor methods. All members are
 * static. The nested Backup classes below are the messages themselves, in GeneratedMessageV3 form:
 * they keep their fields and accessors, and the runtime writes and parses the wire format through
 * those accessor tables.
 */
public final class BackupProto {

    /**
     * Assigned once by the static block below. Every internal_static_* initializer reads it
     * through getDescriptor(), so it holds a value only after that block has run. Java runs static
     * blocks and static field initializers in textual order, and that is what makes the reads
     * further down see it set.
     */
    public static Descriptors.FileDescriptor descriptor;

    static {
        // Serialized form of the schema, split into adjacent string literals that the compiler
        // joins into one element. The order of nested messages inside it fixes the
        // getNestedTypes() indexes used below. The order of fields inside each message fixes the
        // name order of each accessor table. Any change to the schema therefore has to be mirrored
        // in both of those places.
        String[] descriptorData = {
                "\n\020UlakBackup.proto\022\006signal\"\344\034\n\006Backup\032\253\005\n\007M" +
                        "essage\022)\n\004flag\030\001 \001(\0162\033.signal.Backup.Me" +
                        "ssage.Flag\022\016\n\006thread\030\002 \001(\t\022\017\n\007address\030\003 " +
                        "\001(\t\022\014\n\004body\030\004 \001(\t\022\014\n\004date\030\005 \001(\004\022\024\n\014dateRe" +
                        "ceived\030\006 \001(\004\022\014\n\004type\030\007 \001(\004\022\021\n\texpiresIn\030" +
                        "\010 \001(\004\022\025\n\rexpireStarted\030\t \001(\004\022-\n\nattachme" +
                        "nt\030\n \001(\0132\031.signal.Backup.Attachment\0227\n\017o" +
                        "utgoingMessage\030\013 \001(\0132\036.signal.Backup.Out" +
                        "goingMessage\022#\n\005quote\030\014 \001(\0132\024.signal.Bac" +
                        "kup.Quote\022)\n\010location\030\r \001(\0132\027.signal.Bac" +
                        "kup.Location\022/\n\013contactInfo\030\016 \003(\0132\032.signa" +
                        "l.Backup.ContactInfo\022\025\n\risEditMessage\030\017 " +
                        "\001(\010\022\027\n\017isFormattedText\030\020 \001(\010\022(\n\013pollMessa" +
                        "ge\030\021 \001(\0132\023.signal.Backup.Poll\022\020\n\010isPinned" +
                        "\030\022 \001(\010\022\023\n\013isEmergency\030\023 \001(\010\022\025\n\rdangerousU" +
                        "rls\030\024 \003(\t\022(\n\013examMessage\030\025 \001(\0132\023.signal." +
                        "Backup.Exam\"?\n\004Flag\022\r\n\tDATA_ZERO\020\000\022\010\n\004DAT" +
                        "A\020\001\022\014\n\010LOCATION\020\002\022\020\n\014CONTACT_INFO\020\003\032\342\001\n\017" +
                        "OutgoingMessage\0224\n\020deliveredNumbers\030\001 \003(\013" +
                        "2\032.signal.Backup.ReadReceipt\022/\n\013readNumbe" +
                        "rs\030\002 \003(\0132\032.signal.Backup.ReadReceipt\0226\n\022un" +
                        "deliveredNumbers\030\003 \003(\0132\032.signal.Backup.R" +
                        "eadReceipt\0220\n\014otherNumbers\030\004 \003(\0132\032.signal" +
                        ".Backup.ReadReceipt\0322\n\013ReadReceipt\022\020\n\010sen" +
                        "derId\030\001 \001(\t\022\021\n\ttimestamp\030\002 \001(\004\032\355\001\n\nAttach" +
                        "ment\022\n\n\002id\030\001 \001(\t\022\023\n\013contentType\030\002 \001(\t\022\013\n\003" +
                        "key\030\003 \001(\014\022\014\n\004size\030\004 \001(\r\022\021\n\tthumbnail\030\005 \001(" +
                        "\014\022\020\n\010fileName\030\006 \001(\t\022\r\n\005flags\030\007 \001(\r\022\r\n\005wid" +
                        "th\030\010 \001(\r\022\016\n\006height\030\t \001(\r\022\020\n\010duration\030\n \001(" +
                        "\r\022\030\n\020totalChunkNumber\030\013 \001(\r\022\025\n\rfileServer" +
                        "Url\030\014 \001(\t\022\r\n\005token\030\r \001(\t\032e\n\007Account\022\014\n\004na" +
                        "me\030\001 \001(\t\022\020\n\010lastname\030\002 \001(\t\022\021\n\tsignature\030" +
                        "\003 \001(\t\022\021\n\tauthToken\030\004 \001(\t\022\024\n\014signalingKey\030" +
                        "\005 \001(\t\032\375\002\n\005Quote\022\021\n\ttimestamp\030\001 \001(\004\022\020\n\010auth" +
                        "orId\030\002 \001(\t\022\014\n\004body\030\003 \001(\t\022\025\n\rthumbnailData" +
                        "\030\004 \001(\014\022\023\n\013contentType\030\005 \001(\t\022\024\n\014attachment" +
                        "Id\030\006 \001(\t\022\026\n\016sourceFileName\030\007 \001(\t\022)\n\010locat" +
                        "ion\030\010 \001(\0132\027.signal.Backup.Location\022\023\n\013con" +
                        "tactInfo\030\t \001(\t\022\025\n\rattachmentKey\030\n \001(\014\022\027\n" +
                        "\017isFormattedText\030\013 \001(\010\022\036\n\026originalMessag" +
                        "eGroupId\030\014 \001(\t\022\037\n\027originalMessagePollUuid" +
                        "\030\r \001(\t\022\025\n\rdangerousUrls\030\016 \003(\t\022\037\n\027original" +
                        "MessageExamUuid\030\017 \001(\t\032h\n\006Thread\022\017\n\007addres" +
                        "s\030\001 \001(\t\022\014\n\004date\030\002 \001(\004\022*\n\005group\030\003 \001(\0132\033.s" +
                        "ignal.Backup.GroupContext\022\023\n\013expireTimer\030" +
                        "\004 \001(\r\032\216\002\n\014GroupContext\022\n\n\002id\030\001 \001(\014\022\017\n\007mem" +
                        "bers\030\002 \003(\t\022\016\n\006avatar\030\003 \001(\014\022\016\n\006admins\030\004 \003(" +
                        "\t\022\r\n\005title\030\005 \001(\t\022\014\n\004isV2\030\006 \001(\010\022\026\n\016groupSe" +
                        "nderKey\030\007 \001(\t\022\024\n\014historyCount\030\010 \001(\004\022\021\n\tis" +
                        "Channel\030\t \001(\010\022\024\n\014isRestricted\030\n \001(\010\022\027\n\017grou" +
                        "pPermission\030\013 \001(\t\0224\n\021adminsPermissions\030\014 " +
                        "\003(\0132\031.signal.Backup.Permission\032s\n\nPermiss" +
                        "ion\022\016\n\006number\030\001 \001(\t\022\024\n\feditSettings\030\002 \001(\010" +
                        "\022\023\n\013sendMessage\030\003 \001(\010\022\021\n\taddMember\030\004 \001(\010\022" +
                        "\027\n\017canManageAdmins\030\005 \001(\010\032-\n\007KeyPair\022\021\n\tp" +
                        "ublicKey\030\001 \001(\014\022\017\n\007privKey\030\002 \001(\014\032\"\n\006Header" +
                        "\022\n\n\002iv\030\001 \001(\014\022\014\n\004salt\030\002 \001(\014\032H\n\013ContactInfo\022" +
                        "\021\n\tfirstName\030\001 \001(\t\022\020\n\010lastName\030\002 \001(\t\022\024\n\014p" +
                        "honeNumbers\030\003 \003(\t\032/\n\010Location\022\020\n\010latitude" +
                        "\030\001 \001(\t\022\021\n\tlongitude\030\002 \001(\t\032\366\001\n\004Poll\022\014\n\004uui" +
                        "d\030\001 \001(\t\022\017\n\007address\030\002 \001(\t\022\020\n\010question\030\003 \001(" +
                        "\t\022*\n\007options\030\004 \003(\0132\031.signal.Backup.PollOp" +
                        "tion\022\025\n\risMultiselect\030\005 \001(\010\022\024\n\fhistoryCou" +
                        "nt\030\006 \001(\004\022\016\n\006isTask\030\007 \001(\010\022\031\n\021assignedAddre" +
                        "sses\030\010 \003(\t\022\017\n\007dueDate\030\t \001(\004\022\027\n\017taskDescri" +
                        "ption\030\n \001(\t\022\017\n\007onlyone\030\013 \001(\010\032\207\001\n\nPollOpti" +
                        "on\022\r\n\005index\030\001 \001(\t\022\016\n\006option\030\002 \001(\t\022\020\n\010prog" +
                        "ress\030\003 \001(\005\022\020\n\010selected\030\004 \001(\010\0226\n\roptionDet" +
                        "ails\030\005 \003(\0132\037.signal.Backup.PollOptionDeta" +
                        "il\0326\n\020PollOptionDetail\022\017\n\007address\030\001 \001(\t\022\021" +
                        "\n\ttimestamp\030\002 \001(\003\032\376\001\n\004Exam\022\014\n\004uuid\030\001 \001(\t\022\017" +
                        "\n\007address\030\002 \001(\t\022\021\n\tisChannel\030\003 \001(\010\022\017\n\007con" +
                        "tent\030\004 \001(\t\022\017\n\007dueDate\030\005 \001(\004\022\016\n\006status\030\006 \001" +
                        "(\r\022\021\n\ttimestamp\030\007 \001(\004\022\021\n\tisCreator\030\010 \001(\010\022" +
                        "\024\n\flocalAnswers\030\t \001(\t\022\021\n\tsubmitted\030\n \001(\010\022" +
                        "\017\n\007version\030\013 \001(\r\0222\n\013submissions\030\014 \003(\0132\035.s" +
                        "ignal.Backup.ExamSubmission\032T\n\016ExamSubmi" +
                        "ssion\022\030\n\020submitterAddress\030\001 \001(\t\022\017\n\007answer" +
                        "s\030\002 \001(\t\022\027\n\017submitTimestamp\030\003 \001(\004\032\200\002\n\005Fram" +
                        "e\022%\n\006header\030\001 \001(\0132\025.signal.Backup.Header" +
                        "\022\'\n\007message\030\002 \001(\0132\026.signal.Backup.Messag" +
                        "e\022\'\n\007account\030\003 \001(\0132\026.signal.Backup.Accoun" +
                        "t\022%\n\006thread\030\004 \001(\0132\025.signal.Backup.Thread" +
                        "\022\'\n\007keypair\030\005 \001(\0132\026.signal.Backup.KeyPair" +
                        "\022\013\n\003end\030\006 \001(\010" +
                        "\022!\n\004call\030\007 \001(\0132\023.signal.Backup.Call\032\350\001\n\004" +
                        "Call\022\016\n\006roomId\030\001 \001(\t\022\021\n\tdirection\030\002 \001(\r\022" +
                        "\021\n\tcreatedAt\030\003 \001(\004\022\021\n\tstartedAt\030\004 \001(\004\022\r\n" +
                        "\005endAt\030\005 \001(\004\022\024\n\014isConference\030\006 \001(\010\022\023\n\013is" +
                        "VideoCall\030\007 \001(\010\022\024\n\014participants\030\010 \003(\t\022\r\n" +
                        "\005state\030\t \001(\t\022\027\n\017endOrFailReason\030\n \001(\t\022\017\n" +
                        "\007groupId\030\013 \001(\t\022\016\n\006caller\030\014 \001(\t" +
                        "B(\n\031org.ulaq.securesms.backu" +
                        "pB\013BackupProto"
        };
        // Parses the joined data and cross-links its types. The empty dependency array means the
        // schema imports no other file. If parsing or linking fails here, the exception leaves the
        // class initializer, so Java raises ExceptionInInitializerError and later uses of
        // BackupProto fail with NoClassDefFoundError.
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{});
    }

    /**
     * Read by every descriptor initializer below. It returns whatever the static block stored, so
     * a call made before that block would see null.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The Backup wrapper is taken as the file's first top-level message, index 0. Every nested
     * descriptor below is then pulled from it by position with getNestedTypes().
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_descriptor =
            getDescriptor().getMessageTypes().get(0);
    /**
     * Backup declares no fields of its own, so its table gets an empty name array and
     * ensureFieldAccessorsInitialized has nothing to bind for it.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_descriptor,
                    new String[]{});
    /**
     * getNestedTypes() indexes follow the order the nested messages are declared, running from
     * Message at 0 to Frame at 18, with Call appended at 19. Inserting or moving a nested message shifts every later index,
     * so all of these must be renumbered together.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Message_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(0);
    /**
     * Twenty-one names, one per Message field in schema order. From each entry the runtime builds
     * method names such as getFlag, setFlag and hasFlag, plus list-style names for repeated
     * fields, and looks them up by reflection. Each entry must therefore match the spelling used
     * in Message and Message.Builder exactly. A mismatch surfaces only when the table is first
     * initialized, not at compile time.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Message_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Message_descriptor,
                    new String[]{"Flag", "Thread", "Address", "Body", "Date", "DateReceived", "Type", "ExpiresIn", "ExpireStarted", "Attachment", "OutgoingMessage", "Quote", "Location", "ContactInfo", "IsEditMessage", "IsFormattedText", "PollMessage", "IsPinned", "IsEmergency", "DangerousUrls", "ExamMessage"});
    /**
     * Index 1, directly after Message. OutgoingMessage is also the type of Message's eleventh
     * field.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_OutgoingMessage_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(1);
    /**
     * All four names are repeated ReadReceipt fields, so the runtime resolves list accessors such
     * as getDeliveredNumbersList, getDeliveredNumbersCount and addDeliveredNumbers instead of
     * has-methods.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_OutgoingMessage_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_OutgoingMessage_descriptor,
                    new String[]{"DeliveredNumbers", "ReadNumbers", "UndeliveredNumbers", "OtherNumbers"});
    /**
     * Index 2. ReadReceipt is the element type of all four OutgoingMessage lists.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_ReadReceipt_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(2);
    /**
     * SenderId and Timestamp bind to ReadReceipt's accessors in this order, and that order also
     * gives their presence masks: 0x1 and 0x2.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_ReadReceipt_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_ReadReceipt_descriptor,
                    new String[]{"SenderId", "Timestamp"});
    /**
     * Index 3. Attachment is Message's tenth field.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Attachment_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(3);
    /**
     * Thirteen singular fields and no repeated ones, so Attachment's presence masks run without
     * gaps from 0x1 for Id to 0x1000 for Token, the thirteenth.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Attachment_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Attachment_descriptor,
                    new String[]{"Id", "ContentType", "Key", "Size", "Thumbnail", "FileName", "Flags", "Width", "Height", "Duration", "TotalChunkNumber", "FileServerUrl", "Token"});
    /**
     * Index 4. Account is read and written through Frame's account slot.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Account_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(4);
    /**
     * Lastname is written with a lowercase n, so the runtime looks for getLastname and
     * setLastname. That spelling is what Account declares, and changing the case in only one place
     * breaks the lookup.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Account_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Account_descriptor,
                    new String[]{"Name", "Lastname", "Signature", "AuthToken", "SignalingKey"});
    /**
     * Index 5. Quote is Message's twelfth field.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Quote_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(5);
    /**
     * Fifteen names. DangerousUrls, the fourteenth, is the only repeated one, which is why Quote's
     * masks jump from 0x1000 to 0x4000.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Quote_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Quote_descriptor,
                    new String[]{"Timestamp", "AuthorId", "Body", "ThumbnailData", "ContentType", "AttachmentId", "SourceFileName", "Location", "ContactInfo", "AttachmentKey", "IsFormattedText", "OriginalMessageGroupId", "OriginalMessagePollUuid", "DangerousUrls", "OriginalMessageExamUuid"});
    /**
     * Index 6. Thread is also the type of Frame's fourth slot.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Thread_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(6);
    /**
     * Group is a nested GroupContext field, so the runtime also expects getGroupBuilder on
     * Thread.Builder, which is declared there.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Thread_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Thread_descriptor,
                    new String[]{"Address", "Date", "Group", "ExpireTimer"});
    /**
     * Index 7. GroupContext is reached only through Thread's group field in this file.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_GroupContext_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(7);
    /**
     * Twelve names. Members, Admins and AdminsPermissions are repeated, and IsV2 maps to getIsV2
     * and setIsV2 with the digit kept as written.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_GroupContext_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_GroupContext_descriptor,
                    new String[]{"Id", "Members", "Avatar", "Admins", "Title", "IsV2", "GroupSenderKey", "HistoryCount", "IsChannel", "IsRestricted", "GroupPermission", "AdminsPermissions"});
    /**
     * Index 8. Permission is the element type of GroupContext's AdminsPermissions list.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Permission_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(8);
    /**
     * Five singular fields, so Permission's masks run from 0x1 for Number to 0x10 for
     * CanManageAdmins.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Permission_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Permission_descriptor,
                    new String[]{"Number", "EditSettings", "SendMessage", "AddMember", "CanManageAdmins"});
    /**
     * Index 9. KeyPair fills Frame's keypair slot.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_KeyPair_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(9);
    /**
     * PrivKey binds to getPrivKey and setPrivKey as written. Both fields hold ByteString values.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_KeyPair_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_KeyPair_descriptor,
                    new String[]{"PublicKey", "PrivKey"});
    /**
     * Index 10. Header fills Frame's first slot.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Header_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(10);
    /**
     * Iv and Salt bind to getIv and getSalt, with presence masks 0x1 and 0x2.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Header_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Header_descriptor,
                    new String[]{"Iv", "Salt"});
    /**
     * Index 11. ContactInfo is the element type of Message's repeated contactInfo list.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_ContactInfo_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(11);
    /**
     * PhoneNumbers is a repeated string, so only FirstName and LastName get presence bits, 0x1 and
     * 0x2.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_ContactInfo_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_ContactInfo_descriptor,
                    new String[]{"FirstName", "LastName", "PhoneNumbers"});
    /**
     * Index 12. Location is used both by Message and by Quote.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Location_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(12);
    /**
     * Latitude and Longitude are declared as strings, so no numeric conversion happens anywhere in
     * these classes.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Location_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Location_descriptor,
                    new String[]{"Latitude", "Longitude"});
    /**
     * Index 13. Poll is the type of Message's pollMessage field.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Poll_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(13);
    /**
     * Eleven names, with Options and AssignedAddresses repeated. Onlyone binds to getOnlyone and
     * setOnlyone exactly as spelled.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Poll_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Poll_descriptor,
                    new String[]{"Uuid", "Address", "Question", "Options", "IsMultiselect", "HistoryCount", "IsTask", "AssignedAddresses", "DueDate", "TaskDescription", "Onlyone"});
    /**
     * Index 14. PollOption is the element type of Poll's options list.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_PollOption_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(14);
    /**
     * Index is a string field, so the runtime binds getIndex returning String, not an int
     * position.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_PollOption_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_PollOption_descriptor,
                    new String[]{"Index", "Option", "Progress", "Selected", "OptionDetails"});
    /**
     * Index 15. PollOptionDetail is the element type of PollOption's optionDetails list.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_PollOptionDetail_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(15);
    /**
     * Address and Timestamp, with masks 0x1 and 0x2. Timestamp is held in a Java long.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_PollOptionDetail_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_PollOptionDetail_descriptor,
                    new String[]{"Address", "Timestamp"});
    /**
     * Index 16. Exam is the type of Message's examMessage field.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Exam_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(16);
    /**
     * Twelve names. Submissions is last and repeated, so Exam's singular fields occupy masks 0x1
     * through 0x400 without a gap.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Exam_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Exam_descriptor,
                    new String[]{"Uuid", "Address", "IsChannel", "Content", "DueDate", "Status", "Timestamp", "IsCreator", "LocalAnswers", "Submitted", "Version", "Submissions"});
    /**
     * Index 17. ExamSubmission is the element type of Exam's submissions list.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_ExamSubmission_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(17);
    /**
     * Three singular fields, with masks 0x1, 0x2 and 0x4 in this order.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_ExamSubmission_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_ExamSubmission_descriptor,
                    new String[]{"SubmitterAddress", "Answers", "SubmitTimestamp"});
    /**
     * Frame was the last nested type; Call, appended after it, took index 19 and left this index
     * unchanged. A nested type inserted earlier would move Frame to 19.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Frame_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(18);
    /**
     * Keypair, with a lowercase p, binds to getKeypair, setKeypair and hasKeypair in Frame, not to
     * the class name KeyPair. Call is seventh, which matches Frame's 0x40 mask.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Frame_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Frame_descriptor,
                    new String[]{"Header", "Message", "Account", "Thread", "Keypair", "End", "Call"});
    /** Call history entries: one frame per call-log row (CallBackupMapper). */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Call_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(19);
    /**
     * Twelve names. Participants, the eighth, is the only repeated one, which is why Call's masks
     * jump from 0x40 to 0x100.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Call_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Call_descriptor,
                    new String[]{"RoomId", "Direction", "CreatedAt", "StartedAt", "EndAt", "IsConference", "IsVideoCall", "Participants", "State", "EndOrFailReason", "GroupId", "Caller"});

    /** signal.Backup: groups the nested messages; it has no fields of its own. */
    public static final class Backup extends GeneratedMessageV3 {
        /**
         * Private no-argument form, called only to create DEFAULT_INSTANCE below.
         */
        private Backup() {}
        /**
         * Called from Builder.buildPartial(). Passing the builder lets GeneratedMessageV3 take
         * over the unknown fields the builder collected.
         */
        private Backup(Builder builder) { super(builder); }

        /**
         * Static lookup of the index-0 descriptor. The runtime reaches the same descriptor through
         * the accessor table.
         */
        public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_descriptor; }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // ensureFieldAccessorsInitialized binds the reflection accessors on its first call and
            // returns the same table afterwards. It needs both classes because getters are looked
            // up on the message and setters on the Builder.
            return internal_static_signal_Backup_fieldAccessorTable.ensureFieldAccessorsInitialized(Backup.class, Builder.class);
        }

        /**
         * Returns the set kept by GeneratedMessageV3. While parsing, fields the schema does not
         * declare are gathered there instead of being dropped.
         */
        @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
        /**
         * Backup has no fields, so every instance is complete and build() passes its check
         * unconditionally.
         */
        @Override public final boolean isInitialized() { return true; }

        /**
         * One shared empty instance. toBuilder compares against it by reference.
         */
        public static Backup getDefaultInstance() { return DEFAULT_INSTANCE; }
        @Override public Backup getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
        /**
         * The runtime asks for this parser when it needs to parse a Backup, for example as part of
         * a larger parse.
         */
        @Override public Parser<Backup> getParserForType() { return PARSER; }
        public static Parser<Backup> parser() { return PARSER; }

        /**
         * Parses the whole array as one Backup. A malformed array throws
         * InvalidProtocolBufferException, with whatever was read before the error attached as the
         * unfinished message.
         */
        public static Backup parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
        /**
         * Reads the stream to its end. parseWithIOException lets plain I/O failures surface as
         * IOException rather than as a protobuf parse error.
         */
        public static Backup parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

        /**
         * Calls toBuilder on the default instance, which takes the identity shortcut and returns
         * an empty Builder.
         */
        public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
        /**
         * Starts from an empty Builder and merges the prototype into it.
         */
        public static Builder newBuilder(Backup prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
        @Override public Builder newBuilderForType() { return newBuilder(); }
        /**
         * For DEFAULT_INSTANCE there is nothing to copy, so an empty Builder is returned. Any
         * other instance is copied through the inherited mergeFrom.
         */
        @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
        /**
         * The runtime uses this form for builders nested inside another builder; later edits are
         * reported to the parent through onChanged.
         */
        @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

        /**
         * Created once, before PARSER is initialized. Reference comparisons in toBuilder depend on
         * there being exactly this one default object.
         */
        private static final Backup DEFAULT_INSTANCE = new Backup();

        /**
         * Built by parserOf from a method reference, so no Builder exists until a parse begins.
         * parser() and getParserForType() both return this same object.
         */
        @Deprecated public static final Parser<Backup> PARSER = parserOf(Backup::newBuilder);

        /**
         * Mutable counterpart of Backup. It holds no fields, so clear() and buildPartial() only
         * perform the base-class steps.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
            private Builder() {}
            /**
             * Called through newBuilderForType(parent); the parent is notified of changes once
             * this builder has been built.
             */
            private Builder(BuilderParent parent) { super(parent); }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds to the same table as the message. The runtime finds this builder's setters
                // through it.
                return internal_static_signal_Backup_fieldAccessorTable.ensureFieldAccessorsInitialized(Backup.class, Builder.class);
            }

            @Override public Backup getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

            @Override
            public Builder clear() {
                // The base clear drops any unknown fields gathered so far and signals a change.
                super.clear();
                return this;
            }

            @Override
            public Backup build() {
                // build() runs buildPartial() and then checks isInitialized(). Since Backup
                // reports true unconditionally, both methods produce the same result.
                Backup result = buildPartial();
                if (!result.isInitialized()) throw newUninitializedMessageException(result);
                return result;
            }

            @Override
            public Backup buildPartial() {
                Backup result = new Backup(this);
                // onBuilt lets the base class note that state was handed out, so that the next
                // edit signals a parent again.
                onBuilt();
                return result;
            }
        }

        /**
         * Builder slots hold either a finished message or a nested builder, and this collapses
         * either form into a message. A builder is built with buildPartial, so edits made through
         * a handle returned by get...Builder() show up in the result. The cast is unchecked, so a
         * wrong type would fail only where the result is used.
         */
        @SuppressWarnings("unchecked")
        private static <T extends com.google.protobuf.Message> T built(Object value) {
            return value instanceof com.google.protobuf.Message.Builder ? (T) ((com.google.protobuf.Message.Builder) value).buildPartial() : (T) value;
        }

        /** A parser that merges the wire format into a new builder through the message's accessor table. */
        private static <T extends com.google.protobuf.Message> Parser<T> parserOf(Supplier<? extends com.google.protobuf.Message.Builder> newBuilder) {
            // The returned parser keeps no state between calls, because every parse draws its own
            // builder from the supplier.
            return new AbstractParser<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public T parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    // A fresh builder per parse, so data from one input never mixes into another.
                    com.google.protobuf.Message.Builder builder = newBuilder.get();
                    try {
                        // mergeFrom reads fields tag by tag until the input ends, setting them
                        // through the builder's reflection accessors. A repeated field gains one
                        // element per occurrence on the wire.
                        builder.mergeFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        // A decode error keeps what was read before it. The partially built
                        // message is attached to the exception, and callers can retrieve it with
                        // getUnfinishedMessage().
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    } catch (IOException e) {
                        // Any other I/O failure is converted into InvalidProtocolBufferException
                        // with the same message text. That keeps to the single checked exception
                        // that parsePartialFrom declares.
                        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(builder.buildPartial());
                    }
                    // buildPartial skips the completeness check. AbstractParser's public parseFrom
                    // methods run that check themselves after this returns.
                    return (T) builder.buildPartial();
                }
            };
        }

        /**
         * Turns a builder-side list of messages and builders into a new list of messages and wraps
         * it unmodifiable. Because the list is a fresh copy, later adds on the builder do not
         * reach a message that is already built. An empty input gives an empty list, never null.
         */
        private static <T extends com.google.protobuf.Message> List<T> builtList(List<?> values) {
            List<T> result = new ArrayList<>(values.size());
            for (Object value : values) result.add(Backup.<T>built(value));
            return Collections.unmodifiableList(result);
        }

        /**
         * One backup message record. Numbers start at 0, booleans at false and strings at "".
         * Nested messages start at null and read back as the type's default instance. Repeated
         * fields start at shared empty lists until buildPartial replaces them with copies.
         */
        public static final class Message extends GeneratedMessageV3 {
            /**
             * Wire enum for the flag field. getValueDescriptor and valueOf index by position, so
             * the order of the constants must follow the descriptor's value order.
             */
            public enum Flag implements ProtocolMessageEnum {
                /**
                 * DATA_ZERO, with number 0, is also the default stored in flag_. An unset flag and
                 * an explicit DATA_ZERO therefore read the same through getFlag, and only hasFlag
                 * tells them apart.
                 */
                DATA_ZERO(0), DATA(1), LOCATION(2), CONTACT_INFO(3);

                /**
                 * Wire number of the constant. It happens to equal the ordinal here, but forNumber
                 * compares this field, not the ordinal.
                 */
                private final int value;

                Flag(int value) { this.value = value; }

                @Override public final int getNumber() { return value; }
                /**
                 * Uses ordinal() as the index into the descriptor's values. For example, LOCATION
                 * has ordinal 2 and resolves to getValues().get(2).
                 */
                @Override public final Descriptors.EnumValueDescriptor getValueDescriptor() { return getDescriptor().getValues().get(ordinal()); }
                @Override public final Descriptors.EnumDescriptor getDescriptorForType() { return getDescriptor(); }
                /**
                 * Flag is Message's first enum type, index 0 in getEnumTypes(). Adding another
                 * enum before it in the schema would shift this index.
                 */
                public static Descriptors.EnumDescriptor getDescriptor() { return Message.getDescriptor().getEnumTypes().get(0); }

                /**
                 * Linear scan over the four constants. A number with no constant, such as 7,
                 * returns null, so callers have to check the result before using it.
                 */
                public static Flag forNumber(int value) {
                    for (Flag each : values()) if (each.value == value) return each;
                    return null;
                }

                public static Flag valueOf(Descriptors.EnumValueDescriptor desc) {
                    // Rejects a value descriptor that belongs to another enum. Otherwise the
                    // descriptor's index maps straight into values(); for example, index 3 gives
                    // CONTACT_INFO.
                    if (desc.getType() != getDescriptor()) throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                    return values()[desc.getIndex()];
                }
            }

            /**
             * Presence mask: bit n is set when the field at position n+1 in the accessor table has
             * been assigned. For example, Body is fourth, so it uses bit 3, mask 0x8. Repeated
             * fields have no presence, so the masks skip 0x2000 (ContactInfo) and 0x80000
             * (DangerousUrls).
             */
            private int bitField0_;
            /**
             * Defaults to DATA_ZERO rather than null, so getFlag never returns null even on the
             * default instance.
             */
            private Flag flag_ = Flag.DATA_ZERO;
            private String thread_ = "";
            private String address_ = "";
            private String body_ = "";
            private long date_ = 0L;
            private long dateReceived_ = 0L;
            private long type_ = 0L;
            private long expiresIn_ = 0L;
            private long expireStarted_ = 0L;
            /**
             * null means the attachment is absent. getAttachment substitutes
             * Attachment.getDefaultInstance(), so reads never return null.
             */
            private Attachment attachment_;
            private OutgoingMessage outgoingMessage_;
            private Quote quote_;
            private Location location_;
            /**
             * Collections.emptyList() for the default instance. buildPartial installs an
             * unmodifiable copy on built messages.
             */
            private List<ContactInfo> contactInfo_ = Collections.emptyList();
            private boolean isEditMessage_ = false;
            private boolean isFormattedText_ = false;
            private Poll pollMessage_;
            private boolean isPinned_ = false;
            private boolean isEmergency_ = false;
            /**
             * The shared empty LazyStringArrayList.EMPTY until buildPartial installs a read-only
             * view of a copy.
             */
            private LazyStringList dangerousUrls_ = LazyStringArrayList.EMPTY;
            private Exam examMessage_;

            private Message() {}
            /**
             * Called only from Builder.buildPartial, which copies every field value in right after
             * this constructor returns.
             */
            private Message(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Message_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Ties Message and Message.Builder to the 21-name table above on first use, and
                // returns the cached table on later calls.
                return internal_static_signal_Backup_Message_fieldAccessorTable.ensureFieldAccessorsInitialized(Message.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Tests bit 0 (0x1). flag_ alone cannot show presence, because DATA_ZERO is both its
             * default and a valid value.
             */
            public boolean hasFlag() { return (bitField0_ & 0x00000001) != 0; }
            public Flag getFlag() { return flag_; }

            public boolean hasThread() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Returns "" when the field was never set. hasThread separates that case from a thread
             * explicitly set to "".
             */
            public String getThread() { return thread_; }
            /**
             * Encodes the string to UTF-8 again on every call. Nothing is cached, so every call
             * pays for a new copy.
             */
            public ByteString getThreadBytes() { return ByteString.copyFromUtf8(thread_); }

            public boolean hasAddress() { return (bitField0_ & 0x00000004) != 0; }
            public String getAddress() { return address_; }
            public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }

            public boolean hasBody() { return (bitField0_ & 0x00000008) != 0; }
            public String getBody() { return body_; }
            public ByteString getBodyBytes() { return ByteString.copyFromUtf8(body_); }

            public boolean hasDate() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * Raw long value with no unit conversion. A zero date is stored the same way as an
             * unset one, and only hasDate (0x10) separates the two.
             */
            public long getDate() { return date_; }

            public boolean hasDateReceived() { return (bitField0_ & 0x00000020) != 0; }
            public long getDateReceived() { return dateReceived_; }

            public boolean hasType() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Stored as a long; no check here ties it to any fixed set of values. Its presence
             * mask is 0x40, since it is the seventh field.
             */
            public long getType() { return type_; }

            public boolean hasExpiresIn() { return (bitField0_ & 0x00000080) != 0; }
            public long getExpiresIn() { return expiresIn_; }

            public boolean hasExpireStarted() { return (bitField0_ & 0x00000100) != 0; }
            /**
             * Ninth field, so its mask is 0x100. Like the other longs it defaults to 0L.
             */
            public long getExpireStarted() { return expireStarted_; }

            public boolean hasAttachment() { return (bitField0_ & 0x00000200) != 0; }
            /**
             * Falls back to the default instance when absent, so callers can chain reads such as
             * getAttachment().getSize() without a null check; that chain gives 0 when unset.
             */
            public Attachment getAttachment() { return attachment_ == null ? Attachment.getDefaultInstance() : attachment_; }

            public boolean hasOutgoingMessage() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Same fallback rule as getAttachment. The default OutgoingMessage has four empty
             * receipt lists.
             */
            public OutgoingMessage getOutgoingMessage() { return outgoingMessage_ == null ? OutgoingMessage.getDefaultInstance() : outgoingMessage_; }

            public boolean hasQuote() { return (bitField0_ & 0x00000800) != 0; }
            public Quote getQuote() { return quote_ == null ? Quote.getDefaultInstance() : quote_; }

            public boolean hasLocation() { return (bitField0_ & 0x00001000) != 0; }
            /**
             * Thirteenth field, mask 0x1000. When absent, the default Location's latitude and
             * longitude read as "".
             */
            public Location getLocation() { return location_ == null ? Location.getDefaultInstance() : location_; }

            /**
             * Returns the stored unmodifiable list itself, without copying per call. That differs
             * from the Builder version, which rebuilds the list each time.
             */
            public List<ContactInfo> getContactInfoList() { return contactInfo_; }
            public int getContactInfoCount() { return contactInfo_.size(); }
            /**
             * The index must be in 0..getContactInfoCount()-1; otherwise the list throws
             * IndexOutOfBoundsException.
             */
            public ContactInfo getContactInfo(int index) { return contactInfo_.get(index); }

            public boolean hasIsEditMessage() { return (bitField0_ & 0x00004000) != 0; }
            /**
             * Returns false both when unset and when set to false. hasIsEditMessage (bit 14,
             * 0x4000) tells the two apart.
             */
            public boolean getIsEditMessage() { return isEditMessage_; }

            public boolean hasIsFormattedText() { return (bitField0_ & 0x00008000) != 0; }
            public boolean getIsFormattedText() { return isFormattedText_; }

            public boolean hasPollMessage() { return (bitField0_ & 0x00010000) != 0; }
            /**
             * Seventeenth field, mask 0x10000. Returns the default Poll when absent.
             */
            public Poll getPollMessage() { return pollMessage_ == null ? Poll.getDefaultInstance() : pollMessage_; }

            public boolean hasIsPinned() { return (bitField0_ & 0x00020000) != 0; }
            public boolean getIsPinned() { return isPinned_; }

            public boolean hasIsEmergency() { return (bitField0_ & 0x00040000) != 0; }
            /**
             * Nineteenth field, so its mask is 0x40000. The next mask, 0x80000, would belong to
             * DangerousUrls, which is repeated and has no presence.
             */
            public boolean getIsEmergency() { return isEmergency_; }

            /**
             * Read-only list installed by buildPartial. The builder keeps its own mutable list, so
             * the two never share storage.
             */
            public ProtocolStringList getDangerousUrlsList() { return dangerousUrls_; }
            public int getDangerousUrlsCount() { return dangerousUrls_.size(); }
            public String getDangerousUrls(int index) { return dangerousUrls_.get(index); }

            /**
             * ExamMessage is the 21st name in the table, so it uses bit 20, 1 << 20 = 0x00100000.
             */
            public boolean hasExamMessage() { return (bitField0_ & 0x00100000) != 0; }
            public Exam getExamMessage() { return examMessage_ == null ? Exam.getDefaultInstance() : examMessage_; }

            public static Message getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Message getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Message> getParserForType() { return PARSER; }
            public static Parser<Message> parser() { return PARSER; }

            /**
             * Parses a standalone Message from the whole array. A nested field missing from the
             * bytes simply stays null here.
             */
            public static Message parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Message parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            /**
             * Copies the prototype into a fresh builder. The prototype itself is never modified.
             */
            public static Builder newBuilder(Message prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Same identity shortcut as in Backup. A built Message is copied field by field
             * through the inherited mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            /**
             * Declared before PARSER. getMessage() on a Frame without a message returns this
             * object.
             */
            private static final Message DEFAULT_INSTANCE = new Message();

            /**
             * Shared parser. Each parse builds its own Message.Builder through the method
             * reference.
             */
            @Deprecated public static final Parser<Message> PARSER = parserOf(Message::newBuilder);

            /**
             * Mutable state for one Message. Nested message slots are typed Object so they can
             * hold either a finished message, stored by set..., or a live builder, stored by
             * get...Builder(). buildPartial and the getters resolve both forms through built().
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                /**
                 * Same bit layout as Message.bitField0_. buildPartial copies it verbatim, so the
                 * built message reports exactly the fields set here.
                 */
                private int bitField0_;
                private Flag flag_ = Flag.DATA_ZERO;
                private String thread_ = "";
                private String address_ = "";
                private String body_ = "";
                private long date_ = 0L;
                private long dateReceived_ = 0L;
                private long type_ = 0L;
                private long expiresIn_ = 0L;
                private long expireStarted_ = 0L;
                /**
                 * null when unset; otherwise an Attachment or an Attachment.Builder, depending on
                 * which method last wrote it.
                 */
                private Object attachment_;
                private Object outgoingMessage_;
                private Object quote_;
                private Object location_;
                /**
                 * Each element is either a ContactInfo or, after getContactInfoBuilder(i), a
                 * ContactInfo.Builder. Lists that mix both forms are normal.
                 */
                private List<Object> contactInfo_ = new ArrayList<>();
                private boolean isEditMessage_ = false;
                private boolean isFormattedText_ = false;
                private Object pollMessage_;
                private boolean isPinned_ = false;
                private boolean isEmergency_ = false;
                /**
                 * Mutable list owned by this builder. buildPartial gives the message a copy, never
                 * this object itself.
                 */
                private LazyStringArrayList dangerousUrls_ = new LazyStringArrayList();
                private Object examMessage_;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Message_fieldAccessorTable.ensureFieldAccessorsInitialized(Message.class, Builder.class);
                }

                @Override public Message getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    // Clears the unknown fields held by the base class; the lines below reset the
                    // declared fields.
                    super.clear();
                    // Resets presence for every singular field at once. The value resets below
                    // bring the getters back to their defaults.
                    bitField0_ = 0;
                    flag_ = Flag.DATA_ZERO;
                    thread_ = "";
                    address_ = "";
                    body_ = "";
                    date_ = 0L;
                    dateReceived_ = 0L;
                    type_ = 0L;
                    expiresIn_ = 0L;
                    expireStarted_ = 0L;
                    // Setting the slot to null detaches any nested builder stored here: edits made
                    // through an earlier getAttachmentBuilder() no longer reach this Builder.
                    attachment_ = null;
                    outgoingMessage_ = null;
                    quote_ = null;
                    location_ = null;
                    // A new list rather than an in-place clear, so the list used before this call
                    // is simply dropped.
                    contactInfo_ = new ArrayList<>();
                    isEditMessage_ = false;
                    isFormattedText_ = false;
                    pollMessage_ = null;
                    isPinned_ = false;
                    isEmergency_ = false;
                    // Replaced rather than cleared. A view handed out earlier by
                    // getDangerousUrlsList keeps showing the old entries.
                    dangerousUrls_ = new LazyStringArrayList();
                    examMessage_ = null;
                    return this;
                }

                @Override
                public Message build() {
                    // Runs buildPartial first. isInitialized is unconditionally true for Message,
                    // so build() returns the same object buildPartial would.
                    Message result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Message buildPartial() {
                    // new Message(this) takes the unknown fields, and every declared field is then
                    // copied one by one. A field added to the class but left out of this method
                    // would read as its default on built messages.
                    Message result = new Message(this);
                    // Copies the presence bits as they are, so, for example, a builder with only
                    // setBody called yields hasBody() true and every other has-method false.
                    result.bitField0_ = bitField0_;
                    result.flag_ = flag_;
                    result.thread_ = thread_;
                    result.address_ = address_;
                    result.body_ = body_;
                    result.date_ = date_;
                    result.dateReceived_ = dateReceived_;
                    result.type_ = type_;
                    result.expiresIn_ = expiresIn_;
                    result.expireStarted_ = expireStarted_;
                    // A stored builder is built now, and a finished message is reused as it is.
                    // null stays null, so the message's getter falls back to the default instance.
                    result.attachment_ = attachment_ == null ? null : Backup.<Attachment>built(attachment_);
                    result.outgoingMessage_ = outgoingMessage_ == null ? null : Backup.<OutgoingMessage>built(outgoingMessage_);
                    result.quote_ = quote_ == null ? null : Backup.<Quote>built(quote_);
                    result.location_ = location_ == null ? null : Backup.<Location>built(location_);
                    // builtList copies and builds each element, so later add or set calls on this
                    // builder do not change the result.
                    result.contactInfo_ = builtList(contactInfo_);
                    result.isEditMessage_ = isEditMessage_;
                    result.isFormattedText_ = isFormattedText_;
                    result.pollMessage_ = pollMessage_ == null ? null : Backup.<Poll>built(pollMessage_);
                    result.isPinned_ = isPinned_;
                    result.isEmergency_ = isEmergency_;
                    // Copies first, then wraps read-only. The message must not share the builder's
                    // mutable list, or a later addDangerousUrls would change a message that is
                    // already built.
                    result.dangerousUrls_ = new LazyStringArrayList(dangerousUrls_).getUnmodifiableView();
                    result.examMessage_ = examMessage_ == null ? null : Backup.<Exam>built(examMessage_);
                    // Marks the builder as built; editing it afterwards is allowed and affects
                    // only the next build.
                    onBuilt();
                    return result;
                }

                public boolean hasFlag() { return (bitField0_ & 0x00000001) != 0; }
                public Flag getFlag() { return flag_; }
                /**
                 * Rejects null with NullPointerException before touching any state, so a failed
                 * call leaves both flag_ and the bit unchanged.
                 */
                public Builder setFlag(Flag value) { flag_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                /**
                 * Restores DATA_ZERO and clears bit 0, so the builder reads exactly as if setFlag
                 * had never been called.
                 */
                public Builder clearFlag() { flag_ = Flag.DATA_ZERO; bitField0_ &= ~0x00000001; onChanged(); return this; }

                public boolean hasThread() { return (bitField0_ & 0x00000002) != 0; }
                public String getThread() { return thread_; }
                /**
                 * An empty string is accepted and still sets bit 1 (0x2), so hasThread reports
                 * true for "".
                 */
                public Builder setThread(String value) { thread_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                /**
                 * Drops both the value and its presence bit. Calling it on an unset field changes
                 * nothing but still signals a change.
                 */
                public Builder clearThread() { thread_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getThreadBytes() { return ByteString.copyFromUtf8(thread_); }
                /**
                 * Decodes the bytes as UTF-8 and passes the result to setThread, so the same bit
                 * is set and the same null rule applies. A null ByteString throws from
                 * toStringUtf8.
                 */
                public Builder setThreadBytes(ByteString value) { return setThread(value.toStringUtf8()); }

                public boolean hasAddress() { return (bitField0_ & 0x00000004) != 0; }
                public String getAddress() { return address_; }
                /**
                 * Same pattern as setThread, with bit 2 (0x4) for the third field.
                 */
                public Builder setAddress(String value) { address_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearAddress() { address_ = ""; bitField0_ &= ~0x00000004; onChanged(); return this; }
                public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }
                public Builder setAddressBytes(ByteString value) { return setAddress(value.toStringUtf8()); }

                public boolean hasBody() { return (bitField0_ & 0x00000008) != 0; }
                public String getBody() { return body_; }
                /**
                 * Sets bit 3 (0x8); any string, including "", is stored as given.
                 */
                public Builder setBody(String value) { body_ = Objects.requireNonNull(value); bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearBody() { body_ = ""; bitField0_ &= ~0x00000008; onChanged(); return this; }
                public ByteString getBodyBytes() { return ByteString.copyFromUtf8(body_); }
                public Builder setBodyBytes(ByteString value) { return setBody(value.toStringUtf8()); }

                public boolean hasDate() { return (bitField0_ & 0x00000010) != 0; }
                public long getDate() { return date_; }
                /**
                 * Any long is stored as given, including negative values and 0. setDate(0) still
                 * sets bit 4 (0x10), so hasDate becomes true.
                 */
                public Builder setDate(long value) { date_ = value; bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearDate() { date_ = 0L; bitField0_ &= ~0x00000010; onChanged(); return this; }

                public boolean hasDateReceived() { return (bitField0_ & 0x00000020) != 0; }
                public long getDateReceived() { return dateReceived_; }
                /**
                 * Independent of setDate: nothing here compares or orders the two timestamps.
                 */
                public Builder setDateReceived(long value) { dateReceived_ = value; bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearDateReceived() { dateReceived_ = 0L; bitField0_ &= ~0x00000020; onChanged(); return this; }

                public boolean hasType() { return (bitField0_ & 0x00000040) != 0; }
                public long getType() { return type_; }
                /**
                 * Sets bit 6 (0x40). The value is not checked against any list of known types.
                 */
                public Builder setType(long value) { type_ = value; bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearType() { type_ = 0L; bitField0_ &= ~0x00000040; onChanged(); return this; }

                public boolean hasExpiresIn() { return (bitField0_ & 0x00000080) != 0; }
                public long getExpiresIn() { return expiresIn_; }
                /**
                 * Eighth field, mask 0x80. The number is stored raw, with no unit conversion.
                 */
                public Builder setExpiresIn(long value) { expiresIn_ = value; bitField0_ |= 0x00000080; onChanged(); return this; }
                public Builder clearExpiresIn() { expiresIn_ = 0L; bitField0_ &= ~0x00000080; onChanged(); return this; }

                public boolean hasExpireStarted() { return (bitField0_ & 0x00000100) != 0; }
                public long getExpireStarted() { return expireStarted_; }
                /**
                 * Ninth field, mask 0x100. Clearing it returns the value to 0L and
                 * hasExpireStarted to false.
                 */
                public Builder setExpireStarted(long value) { expireStarted_ = value; bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearExpireStarted() { expireStarted_ = 0L; bitField0_ &= ~0x00000100; onChanged(); return this; }

                public boolean hasAttachment() { return (bitField0_ & 0x00000200) != 0; }
                /**
                 * When a builder is stored, each call builds a fresh snapshot from it. The
                 * returned object is immutable and does not follow later edits to that builder.
                 */
                public Attachment getAttachment() { return attachment_ == null ? Attachment.getDefaultInstance() : Backup.<Attachment>built(attachment_); }
                /**
                 * Stores the message itself and drops any nested builder held before, so an
                 * Attachment.Builder from an earlier getAttachmentBuilder() stops feeding this
                 * builder.
                 */
                public Builder setAttachment(Attachment value) { attachment_ = Objects.requireNonNull(value); bitField0_ |= 0x00000200; onChanged(); return this; }
                /**
                 * build() snapshots the given builder now; edits made to builderForValue
                 * afterwards are not seen.
                 */
                public Builder setAttachment(Attachment.Builder builderForValue) { return setAttachment(builderForValue.build()); }
                /**
                 * If an attachment is already present, its fields and value's are combined through
                 * a temporary builder; fields set in value overwrite. Otherwise value is stored as
                 * it is. Either way the result passes through setAttachment, which replaces any
                 * stored builder.
                 */
                public Builder mergeAttachment(Attachment value) { return setAttachment(hasAttachment() ? Attachment.newBuilder(getAttachment()).mergeFrom(value).buildPartial() : value); }
                /**
                 * Nulls the slot and clears bit 9 (0x200), so getAttachment returns the default
                 * instance again.
                 */
                public Builder clearAttachment() { attachment_ = null; bitField0_ &= ~0x00000200; onChanged(); return this; }
                /**
                 * Returns a builder that stays stored in the slot. Edits to it are read at the
                 * next buildPartial, since built() builds it then. The field is marked present
                 * even if nothing is edited afterwards.
                 */
                public Attachment.Builder getAttachmentBuilder() {
                    // The instanceof test is also false for null. getAttachment() then yields the
                    // default instance, whose toBuilder() gives an empty builder.
                    if (!(attachment_ instanceof Attachment.Builder)) attachment_ = getAttachment().toBuilder();
                    bitField0_ |= 0x00000200;
                    onChanged();
                    return (Attachment.Builder) attachment_;
                }

                /**
                 * Tests mask 0x400, the eleventh field.
                 */
                public boolean hasOutgoingMessage() { return (bitField0_ & 0x00000400) != 0; }
                /**
                 * Same resolution rule as getAttachment: a stored builder is built on each call, a
                 * stored message is returned directly.
                 */
                public OutgoingMessage getOutgoingMessage() { return outgoingMessage_ == null ? OutgoingMessage.getDefaultInstance() : Backup.<OutgoingMessage>built(outgoingMessage_); }
                public Builder setOutgoingMessage(OutgoingMessage value) { outgoingMessage_ = Objects.requireNonNull(value); bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder setOutgoingMessage(OutgoingMessage.Builder builderForValue) { return setOutgoingMessage(builderForValue.build()); }
                /**
                 * Merging two OutgoingMessage values appends their receipt lists. For example, 2
                 * delivered receipts already stored plus 3 in value gives 5 after the merge.
                 */
                public Builder mergeOutgoingMessage(OutgoingMessage value) { return setOutgoingMessage(hasOutgoingMessage() ? OutgoingMessage.newBuilder(getOutgoingMessage()).mergeFrom(value).buildPartial() : value); }
                public Builder clearOutgoingMessage() { outgoingMessage_ = null; bitField0_ &= ~0x00000400; onChanged(); return this; }
                public OutgoingMessage.Builder getOutgoingMessageBuilder() {
                    // Converts a stored OutgoingMessage into a builder once, and keeps that same
                    // builder in the slot for later calls.
                    if (!(outgoingMessage_ instanceof OutgoingMessage.Builder)) outgoingMessage_ = getOutgoingMessage().toBuilder();
                    bitField0_ |= 0x00000400;
                    onChanged();
                    return (OutgoingMessage.Builder) outgoingMessage_;
                }

                public boolean hasQuote() { return (bitField0_ & 0x00000800) != 0; }
                /**
                 * Returns the stored Quote, a snapshot built from a stored builder, or the default
                 * Quote when the slot is null.
                 */
                public Quote getQuote() { return quote_ == null ? Quote.getDefaultInstance() : Backup.<Quote>built(quote_); }
                public Builder setQuote(Quote value) { quote_ = Objects.requireNonNull(value); bitField0_ |= 0x00000800; onChanged(); return this; }
                public Builder setQuote(Quote.Builder builderForValue) { return setQuote(builderForValue.build()); }
                /**
                 * Quote holds a nested Location, so a merge combines the two locations field by
                 * field rather than replacing the whole location.
                 */
                public Builder mergeQuote(Quote value) { return setQuote(hasQuote() ? Quote.newBuilder(getQuote()).mergeFrom(value).buildPartial() : value); }
                public Builder clearQuote() { quote_ = null; bitField0_ &= ~0x00000800; onChanged(); return this; }
                public Quote.Builder getQuoteBuilder() {
                    // After this call quote_ holds a Quote.Builder, so later setQuote calls
                    // overwrite it and detach the returned builder.
                    if (!(quote_ instanceof Quote.Builder)) quote_ = getQuote().toBuilder();
                    bitField0_ |= 0x00000800;
                    onChanged();
                    return (Quote.Builder) quote_;
                }

                public boolean hasLocation() { return (bitField0_ & 0x00001000) != 0; }
                /**
                 * Location is shared with Quote's type, but this slot is independent of
                 * getQuote().getLocation().
                 */
                public Location getLocation() { return location_ == null ? Location.getDefaultInstance() : Backup.<Location>built(location_); }
                public Builder setLocation(Location value) { location_ = Objects.requireNonNull(value); bitField0_ |= 0x00001000; onChanged(); return this; }
                public Builder setLocation(Location.Builder builderForValue) { return setLocation(builderForValue.build()); }
                /**
                 * Merging Locations overwrites latitude and longitude only where value has them
                 * set; a field unset in value keeps the stored string.
                 */
                public Builder mergeLocation(Location value) { return setLocation(hasLocation() ? Location.newBuilder(getLocation()).mergeFrom(value).buildPartial() : value); }
                public Builder clearLocation() { location_ = null; bitField0_ &= ~0x00001000; onChanged(); return this; }
                public Location.Builder getLocationBuilder() {
                    // Converts the stored Location to a builder in place. Bit 12 (0x1000) is set
                    // even if the returned builder is never edited.
                    if (!(location_ instanceof Location.Builder)) location_ = getLocation().toBuilder();
                    bitField0_ |= 0x00001000;
                    onChanged();
                    return (Location.Builder) location_;
                }

                /**
                 * Builds every element into a new unmodifiable list on each call. With builders
                 * stored, that means one buildPartial per builder element every time it is called.
                 */
                public List<ContactInfo> getContactInfoList() { return builtList(contactInfo_); }
                /**
                 * Counts both finished messages and builders, with no building involved.
                 */
                public int getContactInfoCount() { return contactInfo_.size(); }
                /**
                 * Builds only the element at this index. An out-of-range index throws
                 * IndexOutOfBoundsException.
                 */
                public ContactInfo getContactInfo(int index) { return Backup.<ContactInfo>built(contactInfo_.get(index)); }
                /**
                 * The index must lie in 0..count-1. Storing a message replaces any builder handed
                 * out earlier for that slot.
                 */
                public Builder setContactInfo(int index, ContactInfo value) { contactInfo_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends at the end; a null value throws before the list changes.
                 */
                public Builder addContactInfo(ContactInfo value) { contactInfo_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Snapshots the builder with build(). Later edits to builderForValue are not
                 * stored in the list.
                 */
                public Builder addContactInfo(ContactInfo.Builder builderForValue) { return addContactInfo(builderForValue.build()); }
                public Builder addAllContactInfo(Iterable<? extends ContactInfo> values) {
                    // Elements are appended one by one. If one of them is null, requireNonNull
                    // throws after the earlier ones were already added, and onChanged is then not
                    // reached.
                    for (ContactInfo value : values) contactInfo_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Installs an empty list. The count drops to 0 and earlier element builders are no
                 * longer read.
                 */
                public Builder clearContactInfo() { contactInfo_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Hands out a builder stored in the list itself, so repeated calls with the same
                 * index return the same builder and its edits appear at buildPartial.
                 */
                public ContactInfo.Builder getContactInfoBuilder(int index) {
                    Object value = contactInfo_.get(index);
                    // The cast assumes a non-builder slot holds a ContactInfo. The converted
                    // builder replaces that element in place.
                    if (!(value instanceof ContactInfo.Builder)) contactInfo_.set(index, value = ((ContactInfo) value).toBuilder());
                    onChanged();
                    return (ContactInfo.Builder) value;
                }

                public boolean hasIsEditMessage() { return (bitField0_ & 0x00004000) != 0; }
                public boolean getIsEditMessage() { return isEditMessage_; }
                /**
                 * Setting false still marks the field present: hasIsEditMessage becomes true with
                 * getIsEditMessage false.
                 */
                public Builder setIsEditMessage(boolean value) { isEditMessage_ = value; bitField0_ |= 0x00004000; onChanged(); return this; }
                public Builder clearIsEditMessage() { isEditMessage_ = false; bitField0_ &= ~0x00004000; onChanged(); return this; }

                public boolean hasIsFormattedText() { return (bitField0_ & 0x00008000) != 0; }
                public boolean getIsFormattedText() { return isFormattedText_; }
                /**
                 * Sixteenth field, mask 0x8000; stored independently of Quote's isFormattedText.
                 */
                public Builder setIsFormattedText(boolean value) { isFormattedText_ = value; bitField0_ |= 0x00008000; onChanged(); return this; }
                public Builder clearIsFormattedText() { isFormattedText_ = false; bitField0_ &= ~0x00008000; onChanged(); return this; }

                public boolean hasPollMessage() { return (bitField0_ & 0x00010000) != 0; }
                public Poll getPollMessage() { return pollMessage_ == null ? Poll.getDefaultInstance() : Backup.<Poll>built(pollMessage_); }
                /**
                 * Stores the Poll and sets bit 16 (0x10000). Any builder previously returned by
                 * getPollMessageBuilder no longer feeds this builder.
                 */
                public Builder setPollMessage(Poll value) { pollMessage_ = Objects.requireNonNull(value); bitField0_ |= 0x00010000; onChanged(); return this; }
                public Builder setPollMessage(Poll.Builder builderForValue) { return setPollMessage(builderForValue.build()); }
                /**
                 * A merge appends value's options and assigned addresses to the stored poll's
                 * lists, and overwrites its set singular fields such as question.
                 */
                public Builder mergePollMessage(Poll value) { return setPollMessage(hasPollMessage() ? Poll.newBuilder(getPollMessage()).mergeFrom(value).buildPartial() : value); }
                public Builder clearPollMessage() { pollMessage_ = null; bitField0_ &= ~0x00010000; onChanged(); return this; }
                public Poll.Builder getPollMessageBuilder() {
                    // Turns the stored Poll into a builder once; later calls return that same
                    // builder.
                    if (!(pollMessage_ instanceof Poll.Builder)) pollMessage_ = getPollMessage().toBuilder();
                    bitField0_ |= 0x00010000;
                    onChanged();
                    return (Poll.Builder) pollMessage_;
                }

                public boolean hasIsPinned() { return (bitField0_ & 0x00020000) != 0; }
                public boolean getIsPinned() { return isPinned_; }
                /**
                 * Eighteenth field, mask 0x20000. false is a value distinct from unset.
                 */
                public Builder setIsPinned(boolean value) { isPinned_ = value; bitField0_ |= 0x00020000; onChanged(); return this; }
                public Builder clearIsPinned() { isPinned_ = false; bitField0_ &= ~0x00020000; onChanged(); return this; }

                public boolean hasIsEmergency() { return (bitField0_ & 0x00040000) != 0; }
                public boolean getIsEmergency() { return isEmergency_; }
                /**
                 * Nineteenth field, mask 0x40000; same presence rule as setIsPinned.
                 */
                public Builder setIsEmergency(boolean value) { isEmergency_ = value; bitField0_ |= 0x00040000; onChanged(); return this; }
                public Builder clearIsEmergency() { isEmergency_ = false; bitField0_ &= ~0x00040000; onChanged(); return this; }

                /**
                 * A read-only view of the live list, not a copy. It shows later addDangerousUrls
                 * calls, but after clearDangerousUrls it keeps showing the old list, because clear
                 * installs a new one.
                 */
                public ProtocolStringList getDangerousUrlsList() { return dangerousUrls_.getUnmodifiableView(); }
                public int getDangerousUrlsCount() { return dangerousUrls_.size(); }
                public String getDangerousUrls(int index) { return dangerousUrls_.get(index); }
                /**
                 * The index must be within the current size. A null value throws before the list
                 * changes.
                 */
                public Builder setDangerousUrls(int index, String value) { dangerousUrls_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends; duplicates are kept, so adding the same URL twice gives a count of 2.
                 */
                public Builder addDangerousUrls(String value) { dangerousUrls_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllDangerousUrls(Iterable<String> values) {
                    // Appends in iteration order. A null element stops the loop with the earlier
                    // strings already added and no change signalled.
                    for (String value : values) dangerousUrls_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Swaps in a fresh list, which detaches views obtained before the call.
                 */
                public Builder clearDangerousUrls() { dangerousUrls_ = new LazyStringArrayList(); onChanged(); return this; }

                public boolean hasExamMessage() { return (bitField0_ & 0x00100000) != 0; }
                public Exam getExamMessage() { return examMessage_ == null ? Exam.getDefaultInstance() : Backup.<Exam>built(examMessage_); }
                /**
                 * Stores the Exam and sets bit 20 (0x100000), replacing any Exam.Builder held in
                 * the slot.
                 */
                public Builder setExamMessage(Exam value) { examMessage_ = Objects.requireNonNull(value); bitField0_ |= 0x00100000; onChanged(); return this; }
                public Builder setExamMessage(Exam.Builder builderForValue) { return setExamMessage(builderForValue.build()); }
                /**
                 * A merge appends value's submissions to the stored exam's submissions and
                 * overwrites its set singular fields.
                 */
                public Builder mergeExamMessage(Exam value) { return setExamMessage(hasExamMessage() ? Exam.newBuilder(getExamMessage()).mergeFrom(value).buildPartial() : value); }
                public Builder clearExamMessage() { examMessage_ = null; bitField0_ &= ~0x00100000; onChanged(); return this; }
                public Exam.Builder getExamMessageBuilder() {
                    // Converts the stored Exam to a builder kept in the slot, so the builder's
                    // edits reach the next buildPartial.
                    if (!(examMessage_ instanceof Exam.Builder)) examMessage_ = getExamMessage().toBuilder();
                    bitField0_ |= 0x00100000;
                    onChanged();
                    return (Exam.Builder) examMessage_;
                }
            }
        }

        /**
         * Four independent ReadReceipt lists and no singular field. Whether a list is empty is the
         * only way to tell if it was filled.
         */
        public static final class OutgoingMessage extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * Shared empty list for the default instance. buildPartial installs unmodifiable
             * copies on built messages.
             */
            private List<ReadReceipt> deliveredNumbers_ = Collections.emptyList();
            private List<ReadReceipt> readNumbers_ = Collections.emptyList();
            private List<ReadReceipt> undeliveredNumbers_ = Collections.emptyList();
            private List<ReadReceipt> otherNumbers_ = Collections.emptyList();

            private OutgoingMessage() {}
            /**
             * Called from Builder.buildPartial, which then installs the four list copies.
             */
            private OutgoingMessage(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_OutgoingMessage_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_OutgoingMessage_fieldAccessorTable.ensureFieldAccessorsInitialized(OutgoingMessage.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Returns the stored unmodifiable list. Trying to add to it throws
             * UnsupportedOperationException.
             */
            public List<ReadReceipt> getDeliveredNumbersList() { return deliveredNumbers_; }
            public int getDeliveredNumbersCount() { return deliveredNumbers_.size(); }
            /**
             * Index bounds follow the list: 0..getDeliveredNumbersCount()-1.
             */
            public ReadReceipt getDeliveredNumbers(int index) { return deliveredNumbers_.get(index); }

            public List<ReadReceipt> getReadNumbersList() { return readNumbers_; }
            public int getReadNumbersCount() { return readNumbers_.size(); }
            public ReadReceipt getReadNumbers(int index) { return readNumbers_.get(index); }

            public List<ReadReceipt> getUndeliveredNumbersList() { return undeliveredNumbers_; }
            public int getUndeliveredNumbersCount() { return undeliveredNumbers_.size(); }
            public ReadReceipt getUndeliveredNumbers(int index) { return undeliveredNumbers_.get(index); }

            public List<ReadReceipt> getOtherNumbersList() { return otherNumbers_; }
            public int getOtherNumbersCount() { return otherNumbers_.size(); }
            public ReadReceipt getOtherNumbers(int index) { return otherNumbers_.get(index); }

            /**
             * The default instance has four empty lists; getOutgoingMessage() on a Message without
             * one returns it.
             */
            public static OutgoingMessage getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public OutgoingMessage getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<OutgoingMessage> getParserForType() { return PARSER; }
            public static Parser<OutgoingMessage> parser() { return PARSER; }

            /**
             * Parses standalone OutgoingMessage bytes; each occurrence of a list field on the wire
             * adds one element.
             */
            public static OutgoingMessage parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static OutgoingMessage parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(OutgoingMessage prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies every list of a non-default instance into the new builder through the
             * inherited mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            /**
             * Single shared default, compared by reference in toBuilder.
             */
            private static final OutgoingMessage DEFAULT_INSTANCE = new OutgoingMessage();

            /**
             * Shared parser that creates a fresh OutgoingMessage.Builder per parse.
             */
            @Deprecated public static final Parser<OutgoingMessage> PARSER = parserOf(OutgoingMessage::newBuilder);

            /**
             * Builder holding four lists whose elements can be ReadReceipt messages or ReadReceipt
             * builders, resolved at build time.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                /**
                 * Mutable; buildPartial never passes this list itself to the message.
                 */
                private List<Object> deliveredNumbers_ = new ArrayList<>();
                private List<Object> readNumbers_ = new ArrayList<>();
                private List<Object> undeliveredNumbers_ = new ArrayList<>();
                private List<Object> otherNumbers_ = new ArrayList<>();

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_OutgoingMessage_fieldAccessorTable.ensureFieldAccessorsInitialized(OutgoingMessage.class, Builder.class);
                }

                @Override public OutgoingMessage getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    // Drops unknown fields held by the base class; the list resets follow.
                    super.clear();
                    bitField0_ = 0;
                    // Each list is replaced, not cleared, so element builders handed out earlier
                    // stop being read.
                    deliveredNumbers_ = new ArrayList<>();
                    readNumbers_ = new ArrayList<>();
                    undeliveredNumbers_ = new ArrayList<>();
                    otherNumbers_ = new ArrayList<>();
                    return this;
                }

                @Override
                public OutgoingMessage build() {
                    // Delegates to buildPartial; the completeness check always passes for this
                    // type.
                    OutgoingMessage result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public OutgoingMessage buildPartial() {
                    // Copies the four lists through builtList, one after another.
                    OutgoingMessage result = new OutgoingMessage(this);
                    result.bitField0_ = bitField0_;
                    // builtList builds any element builders now, so the message holds only
                    // finished ReadReceipt objects.
                    result.deliveredNumbers_ = builtList(deliveredNumbers_);
                    result.readNumbers_ = builtList(readNumbers_);
                    result.undeliveredNumbers_ = builtList(undeliveredNumbers_);
                    result.otherNumbers_ = builtList(otherNumbers_);
                    onBuilt();
                    return result;
                }

                /**
                 * Returns a fresh built copy on each call; changing this builder afterwards does
                 * not alter the returned list.
                 */
                public List<ReadReceipt> getDeliveredNumbersList() { return builtList(deliveredNumbers_); }
                public int getDeliveredNumbersCount() { return deliveredNumbers_.size(); }
                /**
                 * Builds only the element at index, without touching the stored element.
                 */
                public ReadReceipt getDeliveredNumbers(int index) { return Backup.<ReadReceipt>built(deliveredNumbers_.get(index)); }
                /**
                 * Replaces the element at index; an index outside 0..count-1 throws
                 * IndexOutOfBoundsException.
                 */
                public Builder setDeliveredNumbers(int index, ReadReceipt value) { deliveredNumbers_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends at the end; null throws before the list changes.
                 */
                public Builder addDeliveredNumbers(ReadReceipt value) { deliveredNumbers_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Stores a built snapshot, so later edits to builderForValue are not reflected.
                 */
                public Builder addDeliveredNumbers(ReadReceipt.Builder builderForValue) { return addDeliveredNumbers(builderForValue.build()); }
                public Builder addAllDeliveredNumbers(Iterable<? extends ReadReceipt> values) {
                    // Appends one element at a time; a null element ends the loop with the earlier
                    // ones kept and no change signalled.
                    for (ReadReceipt value : values) deliveredNumbers_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Installs a new empty list, so the delivered count becomes 0.
                 */
                public Builder clearDeliveredNumbers() { deliveredNumbers_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * The returned builder is stored in place of the element, so its edits show up at
                 * the next build.
                 */
                public ReadReceipt.Builder getDeliveredNumbersBuilder(int index) {
                    Object value = deliveredNumbers_.get(index);
                    // Converts a finished ReadReceipt into a builder once; later calls for the
                    // same index find the builder and skip the conversion.
                    if (!(value instanceof ReadReceipt.Builder)) deliveredNumbers_.set(index, value = ((ReadReceipt) value).toBuilder());
                    onChanged();
                    return (ReadReceipt.Builder) value;
                }

                /**
                 * Same rebuild-per-call rule as getDeliveredNumbersList.
                 */
                public List<ReadReceipt> getReadNumbersList() { return builtList(readNumbers_); }
                public int getReadNumbersCount() { return readNumbers_.size(); }
                public ReadReceipt getReadNumbers(int index) { return Backup.<ReadReceipt>built(readNumbers_.get(index)); }
                /**
                 * Replaces one read entry; an index outside the list throws.
                 */
                public Builder setReadNumbers(int index, ReadReceipt value) { readNumbers_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addReadNumbers(ReadReceipt value) { readNumbers_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addReadNumbers(ReadReceipt.Builder builderForValue) { return addReadNumbers(builderForValue.build()); }
                /**
                 * Appends in order with the same partial-failure rule on a null element.
                 */
                public Builder addAllReadNumbers(Iterable<? extends ReadReceipt> values) {
                    for (ReadReceipt value : values) readNumbers_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                public Builder clearReadNumbers() { readNumbers_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Stores the builder in the slot so repeated calls with the same index return the
                 * same object.
                 */
                public ReadReceipt.Builder getReadNumbersBuilder(int index) {
                    Object value = readNumbers_.get(index);
                    if (!(value instanceof ReadReceipt.Builder)) readNumbers_.set(index, value = ((ReadReceipt) value).toBuilder());
                    onChanged();
                    return (ReadReceipt.Builder) value;
                }

                /**
                 * Independent of the other three lists; a receipt can sit in several lists at
                 * once.
                 */
                public List<ReadReceipt> getUndeliveredNumbersList() { return builtList(undeliveredNumbers_); }
                public int getUndeliveredNumbersCount() { return undeliveredNumbers_.size(); }
                public ReadReceipt getUndeliveredNumbers(int index) { return Backup.<ReadReceipt>built(undeliveredNumbers_.get(index)); }
                /**
                 * Replaces the element at index and drops any builder previously handed out for
                 * it.
                 */
                public Builder setUndeliveredNumbers(int index, ReadReceipt value) { undeliveredNumbers_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addUndeliveredNumbers(ReadReceipt value) { undeliveredNumbers_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addUndeliveredNumbers(ReadReceipt.Builder builderForValue) { return addUndeliveredNumbers(builderForValue.build()); }
                /**
                 * Appends in iteration order; a null element throws after earlier appends.
                 */
                public Builder addAllUndeliveredNumbers(Iterable<? extends ReadReceipt> values) {
                    for (ReadReceipt value : values) undeliveredNumbers_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                public Builder clearUndeliveredNumbers() { undeliveredNumbers_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Converts the element at index to a builder stored in its place.
                 */
                public ReadReceipt.Builder getUndeliveredNumbersBuilder(int index) {
                    Object value = undeliveredNumbers_.get(index);
                    if (!(value instanceof ReadReceipt.Builder)) undeliveredNumbers_.set(index, value = ((ReadReceipt) value).toBuilder());
                    onChanged();
                    return (ReadReceipt.Builder) value;
                }

                /**
                 * Rebuilds the list from its elements on every call.
                 */
                public List<ReadReceipt> getOtherNumbersList() { return builtList(otherNumbers_); }
                public int getOtherNumbersCount() { return otherNumbers_.size(); }
                public ReadReceipt getOtherNumbers(int index) { return Backup.<ReadReceipt>built(otherNumbers_.get(index)); }
                /**
                 * Index must be within 0..getOtherNumbersCount()-1.
                 */
                public Builder setOtherNumbers(int index, ReadReceipt value) { otherNumbers_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addOtherNumbers(ReadReceipt value) { otherNumbers_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addOtherNumbers(ReadReceipt.Builder builderForValue) { return addOtherNumbers(builderForValue.build()); }
                /**
                 * Same append rule as the other addAll methods.
                 */
                public Builder addAllOtherNumbers(Iterable<? extends ReadReceipt> values) {
                    for (ReadReceipt value : values) otherNumbers_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                public Builder clearOtherNumbers() { otherNumbers_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Like the other per-index builder getters, the converted builder replaces the
                 * element in place.
                 */
                public ReadReceipt.Builder getOtherNumbersBuilder(int index) {
                    Object value = otherNumbers_.get(index);
                    if (!(value instanceof ReadReceipt.Builder)) otherNumbers_.set(index, value = ((ReadReceipt) value).toBuilder());
                    onChanged();
                    return (ReadReceipt.Builder) value;
                }
            }
        }

        /**
         * A sender id paired with a timestamp, both optional with their own presence bits.
         */
        public static final class ReadReceipt extends GeneratedMessageV3 {
            private int bitField0_;
            private String senderId_ = "";
            /**
             * Default 0L. An unset timestamp and an explicit 0 differ only through hasTimestamp.
             */
            private long timestamp_ = 0L;

            private ReadReceipt() {}
            private ReadReceipt(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_ReadReceipt_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_ReadReceipt_fieldAccessorTable.ensureFieldAccessorsInitialized(ReadReceipt.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Bit 0 (0x1); setSenderId("") still makes this true.
             */
            public boolean hasSenderId() { return (bitField0_ & 0x00000001) != 0; }
            public String getSenderId() { return senderId_; }
            /**
             * Encodes the UTF-8 bytes afresh on each call.
             */
            public ByteString getSenderIdBytes() { return ByteString.copyFromUtf8(senderId_); }

            public boolean hasTimestamp() { return (bitField0_ & 0x00000002) != 0; }
            public long getTimestamp() { return timestamp_; }

            /**
             * Empty receipt with both bits clear.
             */
            public static ReadReceipt getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public ReadReceipt getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<ReadReceipt> getParserForType() { return PARSER; }
            public static Parser<ReadReceipt> parser() { return PARSER; }

            /**
             * Parses one receipt; a malformed array throws InvalidProtocolBufferException.
             */
            public static ReadReceipt parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static ReadReceipt parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(ReadReceipt prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Identity shortcut for the default instance; any other instance is merged into a new
             * builder.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final ReadReceipt DEFAULT_INSTANCE = new ReadReceipt();

            /**
             * Shared parser; each parse starts from an empty ReadReceipt.Builder.
             */
            @Deprecated public static final Parser<ReadReceipt> PARSER = parserOf(ReadReceipt::newBuilder);

            /**
             * Two-field builder. buildPartial copies the mask and both values straight across.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String senderId_ = "";
                private long timestamp_ = 0L;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_ReadReceipt_fieldAccessorTable.ensureFieldAccessorsInitialized(ReadReceipt.class, Builder.class);
                }

                @Override public ReadReceipt getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    // Drops unknown fields held by the base class before the field resets.
                    super.clear();
                    // Clears both presence bits together.
                    bitField0_ = 0;
                    senderId_ = "";
                    timestamp_ = 0L;
                    return this;
                }

                @Override
                public ReadReceipt build() {
                    // Always returns the buildPartial result, since the completeness check passes
                    // unconditionally.
                    ReadReceipt result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public ReadReceipt buildPartial() {
                    // Strings and longs are immutable, so they are copied by assignment without
                    // further copying.
                    ReadReceipt result = new ReadReceipt(this);
                    // Copying the mask keeps presence, for example 0x2 when only setTimestamp was
                    // called.
                    result.bitField0_ = bitField0_;
                    result.senderId_ = senderId_;
                    result.timestamp_ = timestamp_;
                    onBuilt();
                    return result;
                }

                public boolean hasSenderId() { return (bitField0_ & 0x00000001) != 0; }
                public String getSenderId() { return senderId_; }
                /**
                 * A null value throws, leaving the old sender id and bit unchanged.
                 */
                public Builder setSenderId(String value) { senderId_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                /**
                 * Restores "" and clears bit 0.
                 */
                public Builder clearSenderId() { senderId_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getSenderIdBytes() { return ByteString.copyFromUtf8(senderId_); }
                /**
                 * UTF-8 decode, then the same path as setSenderId.
                 */
                public Builder setSenderIdBytes(ByteString value) { return setSenderId(value.toStringUtf8()); }

                public boolean hasTimestamp() { return (bitField0_ & 0x00000002) != 0; }
                public long getTimestamp() { return timestamp_; }
                /**
                 * Stores any long, including negatives, and sets bit 1 (0x2).
                 */
                public Builder setTimestamp(long value) { timestamp_ = value; bitField0_ |= 0x00000002; onChanged(); return this; }
                /**
                 * Restores 0L and clears bit 1.
                 */
                public Builder clearTimestamp() { timestamp_ = 0L; bitField0_ &= ~0x00000002; onChanged(); return this; }
            }
        }

        /**
         * Attachment metadata: text fields, two ByteString fields and six int fields, all
         * singular, so every one of the thirteen fields has a presence bit.
         */
        public static final class Attachment extends GeneratedMessageV3 {
            private int bitField0_;
            private String id_ = "";
            private String contentType_ = "";
            /**
             * ByteString.EMPTY by default. ByteString is immutable, so sharing one instance across
             * messages is harmless.
             */
            private ByteString key_ = ByteString.EMPTY;
            /**
             * Java int with a default of 0; setSize(0) and an unset size read the same apart from
             * hasSize.
             */
            private int size_ = 0;
            private ByteString thumbnail_ = ByteString.EMPTY;
            private String fileName_ = "";
            /**
             * Stored as a raw int. No bit in it is interpreted by this class.
             */
            private int flags_ = 0;
            private int width_ = 0;
            private int height_ = 0;
            private int duration_ = 0;
            /**
             * Default 0, mask 0x400; the value is not checked against anything else here.
             */
            private int totalChunkNumber_ = 0;
            private String fileServerUrl_ = "";
            /**
             * Last field, number 13, so its bit is 1 << 12 = 0x1000.
             */
            private String token_ = "";

            private Attachment() {}
            /**
             * Called from Builder.buildPartial, which fills all thirteen fields right after this
             * returns.
             */
            private Attachment(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Attachment_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the 13-name table to this class and its Builder on first use.
                return internal_static_signal_Backup_Attachment_fieldAccessorTable.ensureFieldAccessorsInitialized(Attachment.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Bit 0 (0x1), the first field.
             */
            public boolean hasId() { return (bitField0_ & 0x00000001) != 0; }
            public String getId() { return id_; }
            public ByteString getIdBytes() { return ByteString.copyFromUtf8(id_); }

            public boolean hasContentType() { return (bitField0_ & 0x00000002) != 0; }
            public String getContentType() { return contentType_; }
            public ByteString getContentTypeBytes() { return ByteString.copyFromUtf8(contentType_); }

            /**
             * Tests 0x4. An explicitly set empty key makes this true even though getKey() then
             * equals ByteString.EMPTY.
             */
            public boolean hasKey() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Returns the immutable ByteString itself, not a copy.
             */
            public ByteString getKey() { return key_; }

            public boolean hasSize() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Returns the int as set, or 0 when unset; hasSize (0x8) tells the two apart.
             */
            public int getSize() { return size_; }

            public boolean hasThumbnail() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * ByteString.EMPTY when unset; the value is returned directly.
             */
            public ByteString getThumbnail() { return thumbnail_; }

            public boolean hasFileName() { return (bitField0_ & 0x00000020) != 0; }
            public String getFileName() { return fileName_; }
            public ByteString getFileNameBytes() { return ByteString.copyFromUtf8(fileName_); }

            public boolean hasFlags() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Seventh field, mask 0x40; the raw int is returned unchanged.
             */
            public int getFlags() { return flags_; }

            public boolean hasWidth() { return (bitField0_ & 0x00000080) != 0; }
            /**
             * Width and height are separate fields, each with its own bit (0x80 and 0x100).
             */
            public int getWidth() { return width_; }

            public boolean hasHeight() { return (bitField0_ & 0x00000100) != 0; }
            public int getHeight() { return height_; }

            public boolean hasDuration() { return (bitField0_ & 0x00000200) != 0; }
            /**
             * Tenth field, mask 0x200, with a default of 0.
             */
            public int getDuration() { return duration_; }

            public boolean hasTotalChunkNumber() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Eleventh field, so bit 10, mask 0x400.
             */
            public int getTotalChunkNumber() { return totalChunkNumber_; }

            public boolean hasFileServerUrl() { return (bitField0_ & 0x00000800) != 0; }
            public String getFileServerUrl() { return fileServerUrl_; }
            /**
             * Encodes the stored URL string to UTF-8 on each call.
             */
            public ByteString getFileServerUrlBytes() { return ByteString.copyFromUtf8(fileServerUrl_); }

            public boolean hasToken() { return (bitField0_ & 0x00001000) != 0; }
            /**
             * Thirteenth field, mask 0x1000, with a default of "".
             */
            public String getToken() { return token_; }
            public ByteString getTokenBytes() { return ByteString.copyFromUtf8(token_); }

            /**
             * Every field at its default and no bits set.
             */
            public static Attachment getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Attachment getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Attachment> getParserForType() { return PARSER; }
            public static Parser<Attachment> parser() { return PARSER; }

            /**
             * Parses standalone Attachment bytes into a new message.
             */
            public static Attachment parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Attachment parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Attachment prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default instance through the inherited mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            /**
             * Single default instance, returned by Message.getAttachment() when no attachment is
             * present.
             */
            private static final Attachment DEFAULT_INSTANCE = new Attachment();

            /**
             * Shared parser that starts each parse from a fresh Attachment.Builder.
             */
            @Deprecated public static final Parser<Attachment> PARSER = parserOf(Attachment::newBuilder);

            /**
             * Flat builder with no nested messages or lists, so buildPartial is a plain field
             * copy.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String id_ = "";
                private String contentType_ = "";
                private ByteString key_ = ByteString.EMPTY;
                private int size_ = 0;
                private ByteString thumbnail_ = ByteString.EMPTY;
                private String fileName_ = "";
                private int flags_ = 0;
                private int width_ = 0;
                private int height_ = 0;
                private int duration_ = 0;
                private int totalChunkNumber_ = 0;
                private String fileServerUrl_ = "";
                private String token_ = "";

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Attachment_fieldAccessorTable.ensureFieldAccessorsInitialized(Attachment.class, Builder.class);
                }

                @Override public Attachment getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    // Base-class clear comes first, so unknown fields are also discarded.
                    super.clear();
                    // Clears all thirteen presence bits at once.
                    bitField0_ = 0;
                    id_ = "";
                    contentType_ = "";
                    key_ = ByteString.EMPTY;
                    size_ = 0;
                    thumbnail_ = ByteString.EMPTY;
                    fileName_ = "";
                    flags_ = 0;
                    width_ = 0;
                    height_ = 0;
                    duration_ = 0;
                    totalChunkNumber_ = 0;
                    fileServerUrl_ = "";
                    token_ = "";
                    return this;
                }

                @Override
                public Attachment build() {
                    // The completeness check always passes, so this equals buildPartial.
                    Attachment result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Attachment buildPartial() {
                    // Constructed from the builder to carry over unknown fields; every field is
                    // then assigned below.
                    Attachment result = new Attachment(this);
                    result.bitField0_ = bitField0_;
                    result.id_ = id_;
                    result.contentType_ = contentType_;
                    // ByteString values are immutable, so the message can share key_ and
                    // thumbnail_ with the builder without copying.
                    result.key_ = key_;
                    result.size_ = size_;
                    result.thumbnail_ = thumbnail_;
                    result.fileName_ = fileName_;
                    result.flags_ = flags_;
                    result.width_ = width_;
                    result.height_ = height_;
                    result.duration_ = duration_;
                    result.totalChunkNumber_ = totalChunkNumber_;
                    result.fileServerUrl_ = fileServerUrl_;
                    result.token_ = token_;
                    onBuilt();
                    return result;
                }

                public boolean hasId() { return (bitField0_ & 0x00000001) != 0; }
                public String getId() { return id_; }
                /**
                 * Null throws; any other string, "" included, sets bit 0.
                 */
                public Builder setId(String value) { id_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearId() { id_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getIdBytes() { return ByteString.copyFromUtf8(id_); }
                /**
                 * Decodes the bytes as UTF-8 and stores the resulting string through setId.
                 */
                public Builder setIdBytes(ByteString value) { return setId(value.toStringUtf8()); }

                public boolean hasContentType() { return (bitField0_ & 0x00000002) != 0; }
                public String getContentType() { return contentType_; }
                /**
                 * Sets bit 1 (0x2). The string is stored verbatim with no format check.
                 */
                public Builder setContentType(String value) { contentType_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearContentType() { contentType_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getContentTypeBytes() { return ByteString.copyFromUtf8(contentType_); }
                public Builder setContentTypeBytes(ByteString value) { return setContentType(value.toStringUtf8()); }

                public boolean hasKey() { return (bitField0_ & 0x00000004) != 0; }
                public ByteString getKey() { return key_; }
                /**
                 * Stores the ByteString reference. Because it is immutable, later changes to the
                 * source array it was made from do not reach it.
                 */
                public Builder setKey(ByteString value) { key_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                /**
                 * Resets to ByteString.EMPTY and clears bit 2 (0x4).
                 */
                public Builder clearKey() { key_ = ByteString.EMPTY; bitField0_ &= ~0x00000004; onChanged(); return this; }

                public boolean hasSize() { return (bitField0_ & 0x00000008) != 0; }
                public int getSize() { return size_; }
                /**
                 * Any int is accepted, including negative values. The bit (0x8) is set even for 0.
                 */
                public Builder setSize(int value) { size_ = value; bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearSize() { size_ = 0; bitField0_ &= ~0x00000008; onChanged(); return this; }

                public boolean hasThumbnail() { return (bitField0_ & 0x00000010) != 0; }
                public ByteString getThumbnail() { return thumbnail_; }
                /**
                 * Null throws; otherwise sets bit 4 (0x10).
                 */
                public Builder setThumbnail(ByteString value) { thumbnail_ = Objects.requireNonNull(value); bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearThumbnail() { thumbnail_ = ByteString.EMPTY; bitField0_ &= ~0x00000010; onChanged(); return this; }

                public boolean hasFileName() { return (bitField0_ & 0x00000020) != 0; }
                public String getFileName() { return fileName_; }
                /**
                 * Sixth field, so it sets mask 0x20.
                 */
                public Builder setFileName(String value) { fileName_ = Objects.requireNonNull(value); bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearFileName() { fileName_ = ""; bitField0_ &= ~0x00000020; onChanged(); return this; }
                public ByteString getFileNameBytes() { return ByteString.copyFromUtf8(fileName_); }
                public Builder setFileNameBytes(ByteString value) { return setFileName(value.toStringUtf8()); }

                public boolean hasFlags() { return (bitField0_ & 0x00000040) != 0; }
                public int getFlags() { return flags_; }
                /**
                 * Replaces the whole int; no bit is combined with the old value.
                 */
                public Builder setFlags(int value) { flags_ = value; bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearFlags() { flags_ = 0; bitField0_ &= ~0x00000040; onChanged(); return this; }

                public boolean hasWidth() { return (bitField0_ & 0x00000080) != 0; }
                public int getWidth() { return width_; }
                /**
                 * Independent of setHeight. No aspect or range check is made here.
                 */
                public Builder setWidth(int value) { width_ = value; bitField0_ |= 0x00000080; onChanged(); return this; }
                public Builder clearWidth() { width_ = 0; bitField0_ &= ~0x00000080; onChanged(); return this; }

                public boolean hasHeight() { return (bitField0_ & 0x00000100) != 0; }
                public int getHeight() { return height_; }
                public Builder setHeight(int value) { height_ = value; bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearHeight() { height_ = 0; bitField0_ &= ~0x00000100; onChanged(); return this; }

                public boolean hasDuration() { return (bitField0_ & 0x00000200) != 0; }
                public int getDuration() { return duration_; }
                /**
                 * Sets bit 9 (0x200).
                 */
                public Builder setDuration(int value) { duration_ = value; bitField0_ |= 0x00000200; onChanged(); return this; }
                public Builder clearDuration() { duration_ = 0; bitField0_ &= ~0x00000200; onChanged(); return this; }

                public boolean hasTotalChunkNumber() { return (bitField0_ & 0x00000400) != 0; }
                public int getTotalChunkNumber() { return totalChunkNumber_; }
                /**
                 * Sets bit 10 (0x400) for any int, including 0.
                 */
                public Builder setTotalChunkNumber(int value) { totalChunkNumber_ = value; bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder clearTotalChunkNumber() { totalChunkNumber_ = 0; bitField0_ &= ~0x00000400; onChanged(); return this; }

                public boolean hasFileServerUrl() { return (bitField0_ & 0x00000800) != 0; }
                public String getFileServerUrl() { return fileServerUrl_; }
                /**
                 * Stores the string as given; nothing here checks that it is a well-formed URL.
                 */
                public Builder setFileServerUrl(String value) { fileServerUrl_ = Objects.requireNonNull(value); bitField0_ |= 0x00000800; onChanged(); return this; }
                public Builder clearFileServerUrl() { fileServerUrl_ = ""; bitField0_ &= ~0x00000800; onChanged(); return this; }
                public ByteString getFileServerUrlBytes() { return ByteString.copyFromUtf8(fileServerUrl_); }
                public Builder setFileServerUrlBytes(ByteString value) { return setFileServerUrl(value.toStringUtf8()); }

                public boolean hasToken() { return (bitField0_ & 0x00001000) != 0; }
                public String getToken() { return token_; }
                /**
                 * Sets bit 12 (0x1000); null throws before the state changes.
                 */
                public Builder setToken(String value) { token_ = Objects.requireNonNull(value); bitField0_ |= 0x00001000; onChanged(); return this; }
                public Builder clearToken() { token_ = ""; bitField0_ &= ~0x00001000; onChanged(); return this; }
                public ByteString getTokenBytes() { return ByteString.copyFromUtf8(token_); }
                /**
                 * UTF-8 decode, then the same path as setToken.
                 */
                public Builder setTokenBytes(ByteString value) { return setToken(value.toStringUtf8()); }
            }
        }

        /**
         * Five string fields, each with a presence bit, masks 0x1 through 0x10.
         */
        public static final class Account extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * "" by default, like every string field in this file.
             */
            private String name_ = "";
            private String lastname_ = "";
            private String signature_ = "";
            private String authToken_ = "";
            /**
             * Fifth field, mask 0x10.
             */
            private String signalingKey_ = "";

            private Account() {}
            private Account(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Account_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_Account_fieldAccessorTable.ensureFieldAccessorsInitialized(Account.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasName() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset; hasName separates that from an explicit "".
             */
            public String getName() { return name_; }
            public ByteString getNameBytes() { return ByteString.copyFromUtf8(name_); }

            public boolean hasLastname() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Spelled Lastname, to match the Lastname entry in the accessor table.
             */
            public String getLastname() { return lastname_; }
            public ByteString getLastnameBytes() { return ByteString.copyFromUtf8(lastname_); }

            public boolean hasSignature() { return (bitField0_ & 0x00000004) != 0; }
            public String getSignature() { return signature_; }
            /**
             * Encodes the UTF-8 bytes on every call.
             */
            public ByteString getSignatureBytes() { return ByteString.copyFromUtf8(signature_); }

            public boolean hasAuthToken() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8; the string is returned exactly as stored.
             */
            public String getAuthToken() { return authToken_; }
            public ByteString getAuthTokenBytes() { return ByteString.copyFromUtf8(authToken_); }

            public boolean hasSignalingKey() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * Returns the stored string or "" when unset.
             */
            public String getSignalingKey() { return signalingKey_; }
            public ByteString getSignalingKeyBytes() { return ByteString.copyFromUtf8(signalingKey_); }

            /**
             * Default Account with all five strings "" and no bits set. Frame.getAccount() returns
             * it when its account slot is empty.
             */
            public static Account getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Account getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Account> getParserForType() { return PARSER; }
            public static Parser<Account> parser() { return PARSER; }

            /**
             * Parses one Account from the given bytes.
             */
            public static Account parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Account parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Account prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Account through mergeFrom into a fresh builder.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Account DEFAULT_INSTANCE = new Account();

            /**
             * Shared parser; every parse starts from a fresh Account.Builder.
             */
            @Deprecated public static final Parser<Account> PARSER = parserOf(Account::newBuilder);

            /**
             * Builder over five strings; every setter rejects null.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String name_ = "";
                private String lastname_ = "";
                private String signature_ = "";
                private String authToken_ = "";
                private String signalingKey_ = "";

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Account_fieldAccessorTable.ensureFieldAccessorsInitialized(Account.class, Builder.class);
                }

                @Override public Account getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all five presence bits together.
                    bitField0_ = 0;
                    name_ = "";
                    lastname_ = "";
                    signature_ = "";
                    authToken_ = "";
                    signalingKey_ = "";
                    return this;
                }

                @Override
                public Account build() {
                    // Same object as buildPartial, since the completeness check passes.
                    Account result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Account buildPartial() {
                    // Carries unknown fields over from the builder; the five strings are assigned
                    // below.
                    Account result = new Account(this);
                    // Keeps presence, for example 0x9 after setName and setAuthToken.
                    result.bitField0_ = bitField0_;
                    result.name_ = name_;
                    result.lastname_ = lastname_;
                    result.signature_ = signature_;
                    result.authToken_ = authToken_;
                    result.signalingKey_ = signalingKey_;
                    onBuilt();
                    return result;
                }

                public boolean hasName() { return (bitField0_ & 0x00000001) != 0; }
                public String getName() { return name_; }
                /**
                 * Sets bit 0 and stores the string; null leaves the builder unchanged.
                 */
                public Builder setName(String value) { name_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearName() { name_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getNameBytes() { return ByteString.copyFromUtf8(name_); }
                /**
                 * UTF-8 decode, then the same path as setName.
                 */
                public Builder setNameBytes(ByteString value) { return setName(value.toStringUtf8()); }

                public boolean hasLastname() { return (bitField0_ & 0x00000002) != 0; }
                public String getLastname() { return lastname_; }
                /**
                 * Sets bit 1 (0x2); the name is spelled to match the Lastname table entry.
                 */
                public Builder setLastname(String value) { lastname_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearLastname() { lastname_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getLastnameBytes() { return ByteString.copyFromUtf8(lastname_); }
                public Builder setLastnameBytes(ByteString value) { return setLastname(value.toStringUtf8()); }

                public boolean hasSignature() { return (bitField0_ & 0x00000004) != 0; }
                public String getSignature() { return signature_; }
                /**
                 * Sets bit 2 (0x4) and stores the text as given.
                 */
                public Builder setSignature(String value) { signature_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearSignature() { signature_ = ""; bitField0_ &= ~0x00000004; onChanged(); return this; }
                public ByteString getSignatureBytes() { return ByteString.copyFromUtf8(signature_); }
                public Builder setSignatureBytes(ByteString value) { return setSignature(value.toStringUtf8()); }

                public boolean hasAuthToken() { return (bitField0_ & 0x00000008) != 0; }
                public String getAuthToken() { return authToken_; }
                /**
                 * Sets bit 3 (0x8). The value is stored verbatim with no transformation.
                 */
                public Builder setAuthToken(String value) { authToken_ = Objects.requireNonNull(value); bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearAuthToken() { authToken_ = ""; bitField0_ &= ~0x00000008; onChanged(); return this; }
                public ByteString getAuthTokenBytes() { return ByteString.copyFromUtf8(authToken_); }
                public Builder setAuthTokenBytes(ByteString value) { return setAuthToken(value.toStringUtf8()); }

                public boolean hasSignalingKey() { return (bitField0_ & 0x00000010) != 0; }
                public String getSignalingKey() { return signalingKey_; }
                /**
                 * Sets bit 4 (0x10).
                 */
                public Builder setSignalingKey(String value) { signalingKey_ = Objects.requireNonNull(value); bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearSignalingKey() { signalingKey_ = ""; bitField0_ &= ~0x00000010; onChanged(); return this; }
                public ByteString getSignalingKeyBytes() { return ByteString.copyFromUtf8(signalingKey_); }
                /**
                 * UTF-8 decode, then the same path as setSignalingKey.
                 */
                public Builder setSignalingKeyBytes(ByteString value) { return setSignalingKey(value.toStringUtf8()); }
            }
        }

        /**
         * Reference to another message. Location is its only nested message field, and its
         * contactInfo is a plain string, unlike Message's repeated ContactInfo list.
         */
        public static final class Quote extends GeneratedMessageV3 {
            private int bitField0_;
            private long timestamp_ = 0L;
            private String authorId_ = "";
            private String body_ = "";
            /**
             * ByteString.EMPTY when unset; set through setThumbnailData.
             */
            private ByteString thumbnailData_ = ByteString.EMPTY;
            private String contentType_ = "";
            private String attachmentId_ = "";
            private String sourceFileName_ = "";
            /**
             * null when absent; getLocation() then returns the default Location.
             */
            private Location location_;
            /**
             * A single string, not a list. It is separate from the ContactInfo message type.
             */
            private String contactInfo_ = "";
            private ByteString attachmentKey_ = ByteString.EMPTY;
            private boolean isFormattedText_ = false;
            private String originalMessageGroupId_ = "";
            private String originalMessagePollUuid_ = "";
            /**
             * Shared empty list until buildPartial installs a read-only view of a copy.
             */
            private LazyStringList dangerousUrls_ = LazyStringArrayList.EMPTY;
            /**
             * Fifteenth field, placed after the repeated dangerousUrls.
             */
            private String originalMessageExamUuid_ = "";

            private Quote() {}
            private Quote(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Quote_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_Quote_fieldAccessorTable.ensureFieldAccessorsInitialized(Quote.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasTimestamp() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns 0L when unset; hasTimestamp (0x1) tells that apart from an explicit 0.
             */
            public long getTimestamp() { return timestamp_; }

            public boolean hasAuthorId() { return (bitField0_ & 0x00000002) != 0; }
            public String getAuthorId() { return authorId_; }
            /**
             * Encodes the author id to UTF-8 on every call.
             */
            public ByteString getAuthorIdBytes() { return ByteString.copyFromUtf8(authorId_); }

            public boolean hasBody() { return (bitField0_ & 0x00000004) != 0; }
            public String getBody() { return body_; }
            public ByteString getBodyBytes() { return ByteString.copyFromUtf8(body_); }

            public boolean hasThumbnailData() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8; the ByteString is returned directly.
             */
            public ByteString getThumbnailData() { return thumbnailData_; }

            public boolean hasContentType() { return (bitField0_ & 0x00000010) != 0; }
            public String getContentType() { return contentType_; }
            public ByteString getContentTypeBytes() { return ByteString.copyFromUtf8(contentType_); }

            public boolean hasAttachmentId() { return (bitField0_ & 0x00000020) != 0; }
            /**
             * Sixth field, mask 0x20.
             */
            public String getAttachmentId() { return attachmentId_; }
            public ByteString getAttachmentIdBytes() { return ByteString.copyFromUtf8(attachmentId_); }

            public boolean hasSourceFileName() { return (bitField0_ & 0x00000040) != 0; }
            public String getSourceFileName() { return sourceFileName_; }
            public ByteString getSourceFileNameBytes() { return ByteString.copyFromUtf8(sourceFileName_); }

            public boolean hasLocation() { return (bitField0_ & 0x00000080) != 0; }
            /**
             * Falls back to the default Location when the slot is null, so reads never return
             * null.
             */
            public Location getLocation() { return location_ == null ? Location.getDefaultInstance() : location_; }

            /**
             * Ninth field, so mask 0x100, even though the value is a string.
             */
            public boolean hasContactInfo() { return (bitField0_ & 0x00000100) != 0; }
            public String getContactInfo() { return contactInfo_; }
            public ByteString getContactInfoBytes() { return ByteString.copyFromUtf8(contactInfo_); }

            /**
             * Tests 0x200; an explicitly set empty key still counts as present.
             */
            public boolean hasAttachmentKey() { return (bitField0_ & 0x00000200) != 0; }
            public ByteString getAttachmentKey() { return attachmentKey_; }

            public boolean hasIsFormattedText() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Eleventh field, mask 0x400.
             */
            public boolean getIsFormattedText() { return isFormattedText_; }

            public boolean hasOriginalMessageGroupId() { return (bitField0_ & 0x00000800) != 0; }
            /**
             * Twelfth field, mask 0x800.
             */
            public String getOriginalMessageGroupId() { return originalMessageGroupId_; }
            public ByteString getOriginalMessageGroupIdBytes() { return ByteString.copyFromUtf8(originalMessageGroupId_); }

            public boolean hasOriginalMessagePollUuid() { return (bitField0_ & 0x00001000) != 0; }
            /**
             * Thirteenth field, mask 0x1000.
             */
            public String getOriginalMessagePollUuid() { return originalMessagePollUuid_; }
            public ByteString getOriginalMessagePollUuidBytes() { return ByteString.copyFromUtf8(originalMessagePollUuid_); }

            /**
             * Repeated field with no has-method, so mask 0x2000 is skipped in Quote's layout.
             */
            public ProtocolStringList getDangerousUrlsList() { return dangerousUrls_; }
            public int getDangerousUrlsCount() { return dangerousUrls_.size(); }
            public String getDangerousUrls(int index) { return dangerousUrls_.get(index); }

            /**
             * Fifteenth field, so bit 14, 1 << 14 = 0x4000.
             */
            public boolean hasOriginalMessageExamUuid() { return (bitField0_ & 0x00004000) != 0; }
            public String getOriginalMessageExamUuid() { return originalMessageExamUuid_; }
            public ByteString getOriginalMessageExamUuidBytes() { return ByteString.copyFromUtf8(originalMessageExamUuid_); }

            /**
             * Every field empty and no bits set. Message.getQuote() returns it when no quote is
             * present.
             */
            public static Quote getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Quote getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Quote> getParserForType() { return PARSER; }
            public static Parser<Quote> parser() { return PARSER; }

            /**
             * Parses one Quote, including its nested Location when present on the wire.
             */
            public static Quote parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Quote parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Quote prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Quote, including its location and URL list, through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Quote DEFAULT_INSTANCE = new Quote();

            /**
             * Shared parser that gives each parse a new Quote.Builder.
             */
            @Deprecated public static final Parser<Quote> PARSER = parserOf(Quote::newBuilder);

            /**
             * Builder in which only the location slot can hold a nested builder; all other fields
             * are plain values.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private long timestamp_ = 0L;
                private String authorId_ = "";
                private String body_ = "";
                private ByteString thumbnailData_ = ByteString.EMPTY;
                private String contentType_ = "";
                private String attachmentId_ = "";
                private String sourceFileName_ = "";
                /**
                 * Either a Location, a Location.Builder or null, resolved through built().
                 */
                private Object location_;
                private String contactInfo_ = "";
                private ByteString attachmentKey_ = ByteString.EMPTY;
                private boolean isFormattedText_ = false;
                private String originalMessageGroupId_ = "";
                private String originalMessagePollUuid_ = "";
                /**
                 * Mutable list owned by the builder; buildPartial copies it.
                 */
                private LazyStringArrayList dangerousUrls_ = new LazyStringArrayList();
                private String originalMessageExamUuid_ = "";

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Quote_fieldAccessorTable.ensureFieldAccessorsInitialized(Quote.class, Builder.class);
                }

                @Override public Quote getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all presence bits at once, including the one for location.
                    bitField0_ = 0;
                    timestamp_ = 0L;
                    authorId_ = "";
                    body_ = "";
                    thumbnailData_ = ByteString.EMPTY;
                    contentType_ = "";
                    attachmentId_ = "";
                    sourceFileName_ = "";
                    // Dropping the slot detaches any Location.Builder handed out earlier.
                    location_ = null;
                    contactInfo_ = "";
                    attachmentKey_ = ByteString.EMPTY;
                    isFormattedText_ = false;
                    originalMessageGroupId_ = "";
                    originalMessagePollUuid_ = "";
                    // A new list, so views from getDangerousUrlsList taken earlier keep the old
                    // entries.
                    dangerousUrls_ = new LazyStringArrayList();
                    originalMessageExamUuid_ = "";
                    return this;
                }

                @Override
                public Quote build() {
                    // Delegates to buildPartial; the completeness check passes.
                    Quote result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Quote buildPartial() {
                    // Constructed from the builder for its unknown fields; all fifteen fields
                    // follow.
                    Quote result = new Quote(this);
                    result.bitField0_ = bitField0_;
                    result.timestamp_ = timestamp_;
                    result.authorId_ = authorId_;
                    result.body_ = body_;
                    result.thumbnailData_ = thumbnailData_;
                    result.contentType_ = contentType_;
                    result.attachmentId_ = attachmentId_;
                    result.sourceFileName_ = sourceFileName_;
                    // A stored Location.Builder is built at this point, so edits made through
                    // getLocationBuilder() are captured.
                    result.location_ = location_ == null ? null : Backup.<Location>built(location_);
                    result.contactInfo_ = contactInfo_;
                    result.attachmentKey_ = attachmentKey_;
                    result.isFormattedText_ = isFormattedText_;
                    result.originalMessageGroupId_ = originalMessageGroupId_;
                    result.originalMessagePollUuid_ = originalMessagePollUuid_;
                    // Copy then read-only view, so later addDangerousUrls calls on the builder do
                    // not reach this quote.
                    result.dangerousUrls_ = new LazyStringArrayList(dangerousUrls_).getUnmodifiableView();
                    result.originalMessageExamUuid_ = originalMessageExamUuid_;
                    onBuilt();
                    return result;
                }

                public boolean hasTimestamp() { return (bitField0_ & 0x00000001) != 0; }
                public long getTimestamp() { return timestamp_; }
                /**
                 * Any long is stored, and bit 0 is set even for 0.
                 */
                public Builder setTimestamp(long value) { timestamp_ = value; bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearTimestamp() { timestamp_ = 0L; bitField0_ &= ~0x00000001; onChanged(); return this; }

                public boolean hasAuthorId() { return (bitField0_ & 0x00000002) != 0; }
                public String getAuthorId() { return authorId_; }
                /**
                 * Null throws. Otherwise the author id is stored and bit 1 set.
                 */
                public Builder setAuthorId(String value) { authorId_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearAuthorId() { authorId_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getAuthorIdBytes() { return ByteString.copyFromUtf8(authorId_); }
                public Builder setAuthorIdBytes(ByteString value) { return setAuthorId(value.toStringUtf8()); }

                public boolean hasBody() { return (bitField0_ & 0x00000004) != 0; }
                public String getBody() { return body_; }
                /**
                 * Sets bit 2 (0x4); Quote's body is independent of Message's body.
                 */
                public Builder setBody(String value) { body_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearBody() { body_ = ""; bitField0_ &= ~0x00000004; onChanged(); return this; }
                public ByteString getBodyBytes() { return ByteString.copyFromUtf8(body_); }
                public Builder setBodyBytes(ByteString value) { return setBody(value.toStringUtf8()); }

                public boolean hasThumbnailData() { return (bitField0_ & 0x00000008) != 0; }
                public ByteString getThumbnailData() { return thumbnailData_; }
                /**
                 * Stores the immutable ByteString and sets bit 3 (0x8).
                 */
                public Builder setThumbnailData(ByteString value) { thumbnailData_ = Objects.requireNonNull(value); bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearThumbnailData() { thumbnailData_ = ByteString.EMPTY; bitField0_ &= ~0x00000008; onChanged(); return this; }

                public boolean hasContentType() { return (bitField0_ & 0x00000010) != 0; }
                public String getContentType() { return contentType_; }
                /**
                 * Sets bit 4 (0x10).
                 */
                public Builder setContentType(String value) { contentType_ = Objects.requireNonNull(value); bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearContentType() { contentType_ = ""; bitField0_ &= ~0x00000010; onChanged(); return this; }
                public ByteString getContentTypeBytes() { return ByteString.copyFromUtf8(contentType_); }
                public Builder setContentTypeBytes(ByteString value) { return setContentType(value.toStringUtf8()); }

                public boolean hasAttachmentId() { return (bitField0_ & 0x00000020) != 0; }
                public String getAttachmentId() { return attachmentId_; }
                /**
                 * Sets bit 5 (0x20); the id is not checked against any attachment.
                 */
                public Builder setAttachmentId(String value) { attachmentId_ = Objects.requireNonNull(value); bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearAttachmentId() { attachmentId_ = ""; bitField0_ &= ~0x00000020; onChanged(); return this; }
                public ByteString getAttachmentIdBytes() { return ByteString.copyFromUtf8(attachmentId_); }
                public Builder setAttachmentIdBytes(ByteString value) { return setAttachmentId(value.toStringUtf8()); }

                public boolean hasSourceFileName() { return (bitField0_ & 0x00000040) != 0; }
                public String getSourceFileName() { return sourceFileName_; }
                /**
                 * Sets bit 6 (0x40).
                 */
                public Builder setSourceFileName(String value) { sourceFileName_ = Objects.requireNonNull(value); bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearSourceFileName() { sourceFileName_ = ""; bitField0_ &= ~0x00000040; onChanged(); return this; }
                public ByteString getSourceFileNameBytes() { return ByteString.copyFromUtf8(sourceFileName_); }
                public Builder setSourceFileNameBytes(ByteString value) { return setSourceFileName(value.toStringUtf8()); }

                public boolean hasLocation() { return (bitField0_ & 0x00000080) != 0; }
                /**
                 * Builds a snapshot when a builder is stored, returns the message itself when one
                 * is stored, and the default when neither.
                 */
                public Location getLocation() { return location_ == null ? Location.getDefaultInstance() : Backup.<Location>built(location_); }
                /**
                 * Stores the message and sets bit 7 (0x80), replacing any stored Location.Builder.
                 */
                public Builder setLocation(Location value) { location_ = Objects.requireNonNull(value); bitField0_ |= 0x00000080; onChanged(); return this; }
                public Builder setLocation(Location.Builder builderForValue) { return setLocation(builderForValue.build()); }
                /**
                 * With a location already present, value's set fields overwrite the matching
                 * stored ones; otherwise value is stored unchanged.
                 */
                public Builder mergeLocation(Location value) { return setLocation(hasLocation() ? Location.newBuilder(getLocation()).mergeFrom(value).buildPartial() : value); }
                public Builder clearLocation() { location_ = null; bitField0_ &= ~0x00000080; onChanged(); return this; }
                public Location.Builder getLocationBuilder() {
                    // Keeps the resulting builder in the slot, so its edits reach the next
                    // buildPartial.
                    if (!(location_ instanceof Location.Builder)) location_ = getLocation().toBuilder();
                    bitField0_ |= 0x00000080;
                    onChanged();
                    return (Location.Builder) location_;
                }

                public boolean hasContactInfo() { return (bitField0_ & 0x00000100) != 0; }
                public String getContactInfo() { return contactInfo_; }
                /**
                 * Takes a single string, unlike Message.Builder.setContactInfo(int, ContactInfo).
                 * Sets bit 8 (0x100).
                 */
                public Builder setContactInfo(String value) { contactInfo_ = Objects.requireNonNull(value); bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearContactInfo() { contactInfo_ = ""; bitField0_ &= ~0x00000100; onChanged(); return this; }
                public ByteString getContactInfoBytes() { return ByteString.copyFromUtf8(contactInfo_); }
                public Builder setContactInfoBytes(ByteString value) { return setContactInfo(value.toStringUtf8()); }

                public boolean hasAttachmentKey() { return (bitField0_ & 0x00000200) != 0; }
                public ByteString getAttachmentKey() { return attachmentKey_; }
                /**
                 * Sets bit 9 (0x200); the key bytes are stored without inspection.
                 */
                public Builder setAttachmentKey(ByteString value) { attachmentKey_ = Objects.requireNonNull(value); bitField0_ |= 0x00000200; onChanged(); return this; }
                public Builder clearAttachmentKey() { attachmentKey_ = ByteString.EMPTY; bitField0_ &= ~0x00000200; onChanged(); return this; }

                public boolean hasIsFormattedText() { return (bitField0_ & 0x00000400) != 0; }
                public boolean getIsFormattedText() { return isFormattedText_; }
                /**
                 * Sets bit 10 (0x400); false still marks the field present.
                 */
                public Builder setIsFormattedText(boolean value) { isFormattedText_ = value; bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder clearIsFormattedText() { isFormattedText_ = false; bitField0_ &= ~0x00000400; onChanged(); return this; }

                public boolean hasOriginalMessageGroupId() { return (bitField0_ & 0x00000800) != 0; }
                public String getOriginalMessageGroupId() { return originalMessageGroupId_; }
                /**
                 * Sets bit 11 (0x800).
                 */
                public Builder setOriginalMessageGroupId(String value) { originalMessageGroupId_ = Objects.requireNonNull(value); bitField0_ |= 0x00000800; onChanged(); return this; }
                public Builder clearOriginalMessageGroupId() { originalMessageGroupId_ = ""; bitField0_ &= ~0x00000800; onChanged(); return this; }
                public ByteString getOriginalMessageGroupIdBytes() { return ByteString.copyFromUtf8(originalMessageGroupId_); }
                public Builder setOriginalMessageGroupIdBytes(ByteString value) { return setOriginalMessageGroupId(value.toStringUtf8()); }

                public boolean hasOriginalMessagePollUuid() { return (bitField0_ & 0x00001000) != 0; }
                public String getOriginalMessagePollUuid() { return originalMessagePollUuid_; }
                /**
                 * Sets bit 12 (0x1000).
                 */
                public Builder setOriginalMessagePollUuid(String value) { originalMessagePollUuid_ = Objects.requireNonNull(value); bitField0_ |= 0x00001000; onChanged(); return this; }
                public Builder clearOriginalMessagePollUuid() { originalMessagePollUuid_ = ""; bitField0_ &= ~0x00001000; onChanged(); return this; }
                public ByteString getOriginalMessagePollUuidBytes() { return ByteString.copyFromUtf8(originalMessagePollUuid_); }
                public Builder setOriginalMessagePollUuidBytes(ByteString value) { return setOriginalMessagePollUuid(value.toStringUtf8()); }

                /**
                 * Live read-only view that shows later adds until clearDangerousUrls swaps the
                 * list.
                 */
                public ProtocolStringList getDangerousUrlsList() { return dangerousUrls_.getUnmodifiableView(); }
                public int getDangerousUrlsCount() { return dangerousUrls_.size(); }
                public String getDangerousUrls(int index) { return dangerousUrls_.get(index); }
                /**
                 * The index must be within the current size; null throws before the list changes.
                 */
                public Builder setDangerousUrls(int index, String value) { dangerousUrls_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends and keeps duplicates.
                 */
                public Builder addDangerousUrls(String value) { dangerousUrls_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllDangerousUrls(Iterable<String> values) {
                    // Appends in order; a null element throws with the earlier strings already
                    // added.
                    for (String value : values) dangerousUrls_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; the count drops to 0.
                 */
                public Builder clearDangerousUrls() { dangerousUrls_ = new LazyStringArrayList(); onChanged(); return this; }

                public boolean hasOriginalMessageExamUuid() { return (bitField0_ & 0x00004000) != 0; }
                public String getOriginalMessageExamUuid() { return originalMessageExamUuid_; }
                /**
                 * Sets bit 14 (0x4000), the mask left after skipping 0x2000.
                 */
                public Builder setOriginalMessageExamUuid(String value) { originalMessageExamUuid_ = Objects.requireNonNull(value); bitField0_ |= 0x00004000; onChanged(); return this; }
                public Builder clearOriginalMessageExamUuid() { originalMessageExamUuid_ = ""; bitField0_ &= ~0x00004000; onChanged(); return this; }
                public ByteString getOriginalMessageExamUuidBytes() { return ByteString.copyFromUtf8(originalMessageExamUuid_); }
                public Builder setOriginalMessageExamUuidBytes(ByteString value) { return setOriginalMessageExamUuid(value.toStringUtf8()); }
            }
        }

        /**
         * Conversation record with an address, a date, an optional group and a timer. This nested
         * class is named Thread, which hides java.lang.Thread inside Backup, so code in this scope
         * that needs the JDK class has to qualify it.
         */
        public static final class Thread extends GeneratedMessageV3 {
            private int bitField0_;
            private String address_ = "";
            private long date_ = 0L;
            /**
             * null means the thread has no group; getGroup() returns the default GroupContext
             * then.
             */
            private GroupContext group_;
            /**
             * Java int with a default of 0; presence is tracked by 0x8.
             */
            private int expireTimer_ = 0;

            private Thread() {}
            private Thread(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Thread_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_Thread_fieldAccessorTable.ensureFieldAccessorsInitialized(Thread.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasAddress() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset.
             */
            public String getAddress() { return address_; }
            public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }

            public boolean hasDate() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2; 0L when unset.
             */
            public long getDate() { return date_; }

            public boolean hasGroup() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Never null, because it falls back to GroupContext.getDefaultInstance().
             */
            public GroupContext getGroup() { return group_ == null ? GroupContext.getDefaultInstance() : group_; }

            public boolean hasExpireTimer() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8.
             */
            public int getExpireTimer() { return expireTimer_; }

            /**
             * Empty thread. Frame.getThread() returns it when the slot is empty.
             */
            public static Thread getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Thread getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Thread> getParserForType() { return PARSER; }
            public static Parser<Thread> parser() { return PARSER; }

            /**
             * Parses one Thread, including a nested GroupContext when one is present.
             */
            public static Thread parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Thread parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Thread prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Thread, including its group, through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Thread DEFAULT_INSTANCE = new Thread();

            /**
             * Shared parser; each parse gets a new Thread.Builder.
             */
            @Deprecated public static final Parser<Thread> PARSER = parserOf(Thread::newBuilder);

            /**
             * Builder whose group slot can hold a GroupContext, a GroupContext.Builder or null.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String address_ = "";
                private long date_ = 0L;
                /**
                 * Typed Object so getGroupBuilder can keep a live builder here.
                 */
                private Object group_;
                private int expireTimer_ = 0;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Thread_fieldAccessorTable.ensureFieldAccessorsInitialized(Thread.class, Builder.class);
                }

                @Override public Thread getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    // Drops unknown fields held by the base class.
                    super.clear();
                    bitField0_ = 0;
                    address_ = "";
                    date_ = 0L;
                    // Dropping the slot detaches any builder returned earlier by getGroupBuilder.
                    group_ = null;
                    expireTimer_ = 0;
                    return this;
                }

                @Override
                public Thread build() {
                    // Same result as buildPartial.
                    Thread result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Thread buildPartial() {
                    // Constructed from the builder for its unknown fields; the four fields are
                    // copied next.
                    Thread result = new Thread(this);
                    result.bitField0_ = bitField0_;
                    result.address_ = address_;
                    result.date_ = date_;
                    // A stored GroupContext.Builder is built here, so its members and admins lists
                    // are copied at this moment.
                    result.group_ = group_ == null ? null : Backup.<GroupContext>built(group_);
                    result.expireTimer_ = expireTimer_;
                    onBuilt();
                    return result;
                }

                public boolean hasAddress() { return (bitField0_ & 0x00000001) != 0; }
                public String getAddress() { return address_; }
                /**
                 * Null throws; otherwise sets bit 0.
                 */
                public Builder setAddress(String value) { address_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearAddress() { address_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }
                public Builder setAddressBytes(ByteString value) { return setAddress(value.toStringUtf8()); }

                public boolean hasDate() { return (bitField0_ & 0x00000002) != 0; }
                public long getDate() { return date_; }
                /**
                 * Sets bit 1 (0x2) for any long.
                 */
                public Builder setDate(long value) { date_ = value; bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearDate() { date_ = 0L; bitField0_ &= ~0x00000002; onChanged(); return this; }

                public boolean hasGroup() { return (bitField0_ & 0x00000004) != 0; }
                /**
                 * A stored builder is built on each call, so this is a snapshot rather than a live
                 * object.
                 */
                public GroupContext getGroup() { return group_ == null ? GroupContext.getDefaultInstance() : Backup.<GroupContext>built(group_); }
                /**
                 * Stores the group and sets bit 2 (0x4), replacing any stored builder.
                 */
                public Builder setGroup(GroupContext value) { group_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder setGroup(GroupContext.Builder builderForValue) { return setGroup(builderForValue.build()); }
                /**
                 * Merging groups appends value's members, admins and admin permissions to the
                 * stored lists. For example, 3 members stored plus 2 in value gives 5, with
                 * duplicates kept.
                 */
                public Builder mergeGroup(GroupContext value) { return setGroup(hasGroup() ? GroupContext.newBuilder(getGroup()).mergeFrom(value).buildPartial() : value); }
                public Builder clearGroup() { group_ = null; bitField0_ &= ~0x00000004; onChanged(); return this; }
                public GroupContext.Builder getGroupBuilder() {
                    // Converts the stored group into a builder once and keeps it in the slot.
                    if (!(group_ instanceof GroupContext.Builder)) group_ = getGroup().toBuilder();
                    bitField0_ |= 0x00000004;
                    onChanged();
                    return (GroupContext.Builder) group_;
                }

                public boolean hasExpireTimer() { return (bitField0_ & 0x00000008) != 0; }
                public int getExpireTimer() { return expireTimer_; }
                /**
                 * Sets bit 3 (0x8) for any int, including 0 and negative values.
                 */
                public Builder setExpireTimer(int value) { expireTimer_ = value; bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearExpireTimer() { expireTimer_ = 0; bitField0_ &= ~0x00000008; onChanged(); return this; }
            }
        }

        /**
         * Group details: an id, two string lists, a list of per-admin permissions and several
         * singular flags and strings. The repeated fields have no presence bits.
         */
        public static final class GroupContext extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * Raw bytes, ByteString.EMPTY by default; not interpreted in this class.
             */
            private ByteString id_ = ByteString.EMPTY;
            /**
             * Shared empty list until buildPartial installs a read-only copy.
             */
            private LazyStringList members_ = LazyStringArrayList.EMPTY;
            private ByteString avatar_ = ByteString.EMPTY;
            private LazyStringList admins_ = LazyStringArrayList.EMPTY;
            private String title_ = "";
            private boolean isV2_ = false;
            private String groupSenderKey_ = "";
            private long historyCount_ = 0L;
            private boolean isChannel_ = false;
            private boolean isRestricted_ = false;
            private String groupPermission_ = "";
            /**
             * Empty by default; buildPartial installs an unmodifiable list of built Permission
             * messages.
             */
            private List<Permission> adminsPermissions_ = Collections.emptyList();

            private GroupContext() {}
            /**
             * Called only from Builder.buildPartial.
             */
            private GroupContext(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_GroupContext_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the 12-name table on first use.
                return internal_static_signal_Backup_GroupContext_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupContext.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Bit 0 (0x1). An id explicitly set to empty bytes still reads as present.
             */
            public boolean hasId() { return (bitField0_ & 0x00000001) != 0; }
            public ByteString getId() { return id_; }

            /**
             * Read-only list; the second field is repeated, so there is no hasMembers and mask 0x2
             * is skipped.
             */
            public ProtocolStringList getMembersList() { return members_; }
            public int getMembersCount() { return members_.size(); }
            public String getMembers(int index) { return members_.get(index); }

            /**
             * Third field, mask 0x4.
             */
            public boolean hasAvatar() { return (bitField0_ & 0x00000004) != 0; }
            public ByteString getAvatar() { return avatar_; }

            /**
             * Fourth field, repeated, so mask 0x8 is skipped as well.
             */
            public ProtocolStringList getAdminsList() { return admins_; }
            public int getAdminsCount() { return admins_.size(); }
            public String getAdmins(int index) { return admins_.get(index); }

            /**
             * Fifth field, mask 0x10.
             */
            public boolean hasTitle() { return (bitField0_ & 0x00000010) != 0; }
            public String getTitle() { return title_; }
            public ByteString getTitleBytes() { return ByteString.copyFromUtf8(title_); }

            public boolean hasIsV2() { return (bitField0_ & 0x00000020) != 0; }
            /**
             * Sixth field, mask 0x20. Returns false when unset.
             */
            public boolean getIsV2() { return isV2_; }

            public boolean hasGroupSenderKey() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Seventh field, mask 0x40, with a default of "".
             */
            public String getGroupSenderKey() { return groupSenderKey_; }
            public ByteString getGroupSenderKeyBytes() { return ByteString.copyFromUtf8(groupSenderKey_); }

            public boolean hasHistoryCount() { return (bitField0_ & 0x00000080) != 0; }
            /**
             * Eighth field, mask 0x80; a Java long with a default of 0L.
             */
            public long getHistoryCount() { return historyCount_; }

            public boolean hasIsChannel() { return (bitField0_ & 0x00000100) != 0; }
            /**
             * Ninth field, mask 0x100.
             */
            public boolean getIsChannel() { return isChannel_; }

            public boolean hasIsRestricted() { return (bitField0_ & 0x00000200) != 0; }
            /**
             * Tenth field, mask 0x200.
             */
            public boolean getIsRestricted() { return isRestricted_; }

            public boolean hasGroupPermission() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Eleventh field, mask 0x400, stored as a plain string.
             */
            public String getGroupPermission() { return groupPermission_; }
            public ByteString getGroupPermissionBytes() { return ByteString.copyFromUtf8(groupPermission_); }

            /**
             * Twelfth and last field, repeated, so the singular masks end at 0x400.
             */
            public List<Permission> getAdminsPermissionsList() { return adminsPermissions_; }
            public int getAdminsPermissionsCount() { return adminsPermissions_.size(); }
            public Permission getAdminsPermissions(int index) { return adminsPermissions_.get(index); }

            /**
             * No id, empty lists and no bits set. Thread.getGroup() returns it when the slot is
             * empty.
             */
            public static GroupContext getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public GroupContext getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<GroupContext> getParserForType() { return PARSER; }
            public static Parser<GroupContext> parser() { return PARSER; }

            /**
             * Parses one GroupContext; each repeated entry on the wire adds one list element.
             */
            public static GroupContext parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static GroupContext parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(GroupContext prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default group, lists included, through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final GroupContext DEFAULT_INSTANCE = new GroupContext();

            /**
             * Shared parser; every parse starts from an empty GroupContext.Builder.
             */
            @Deprecated public static final Parser<GroupContext> PARSER = parserOf(GroupContext::newBuilder);

            /**
             * Builder holding two mutable string lists and one list of Permission messages or
             * builders.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private ByteString id_ = ByteString.EMPTY;
                private LazyStringArrayList members_ = new LazyStringArrayList();
                private ByteString avatar_ = ByteString.EMPTY;
                private LazyStringArrayList admins_ = new LazyStringArrayList();
                private String title_ = "";
                private boolean isV2_ = false;
                private String groupSenderKey_ = "";
                private long historyCount_ = 0L;
                private boolean isChannel_ = false;
                private boolean isRestricted_ = false;
                private String groupPermission_ = "";
                /**
                 * Elements are Permission or Permission.Builder, resolved by builtList at build
                 * time.
                 */
                private List<Object> adminsPermissions_ = new ArrayList<>();

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_GroupContext_fieldAccessorTable.ensureFieldAccessorsInitialized(GroupContext.class, Builder.class);
                }

                @Override public GroupContext getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears every presence bit; the lists are reset separately below.
                    bitField0_ = 0;
                    id_ = ByteString.EMPTY;
                    // New list objects, so views taken earlier from getMembersList keep the old
                    // entries.
                    members_ = new LazyStringArrayList();
                    avatar_ = ByteString.EMPTY;
                    admins_ = new LazyStringArrayList();
                    title_ = "";
                    isV2_ = false;
                    groupSenderKey_ = "";
                    historyCount_ = 0L;
                    isChannel_ = false;
                    isRestricted_ = false;
                    groupPermission_ = "";
                    // Drops stored permission builders along with the rest of the old list.
                    adminsPermissions_ = new ArrayList<>();
                    return this;
                }

                @Override
                public GroupContext build() {
                    GroupContext result = buildPartial();
                    // Same as buildPartial.
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public GroupContext buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    GroupContext result = new GroupContext(this);
                    result.bitField0_ = bitField0_;
                    result.id_ = id_;
                    // Copy then read-only view, so the built group does not change when this
                    // builder adds members later.
                    result.members_ = new LazyStringArrayList(members_).getUnmodifiableView();
                    result.avatar_ = avatar_;
                    result.admins_ = new LazyStringArrayList(admins_).getUnmodifiableView();
                    result.title_ = title_;
                    result.isV2_ = isV2_;
                    result.groupSenderKey_ = groupSenderKey_;
                    result.historyCount_ = historyCount_;
                    result.isChannel_ = isChannel_;
                    result.isRestricted_ = isRestricted_;
                    result.groupPermission_ = groupPermission_;
                    // Builds any stored Permission builders and freezes the list.
                    result.adminsPermissions_ = builtList(adminsPermissions_);
                    onBuilt();
                    return result;
                }

                public boolean hasId() { return (bitField0_ & 0x00000001) != 0; }
                public ByteString getId() { return id_; }
                /**
                 * Stores the immutable bytes and sets bit 0.
                 */
                public Builder setId(ByteString value) { id_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearId() { id_ = ByteString.EMPTY; bitField0_ &= ~0x00000001; onChanged(); return this; }

                /**
                 * Live read-only view of the builder's list; it stops following the builder after
                 * clearMembers swaps the list.
                 */
                public ProtocolStringList getMembersList() { return members_.getUnmodifiableView(); }
                public int getMembersCount() { return members_.size(); }
                public String getMembers(int index) { return members_.get(index); }
                /**
                 * The index must be within the current size; null throws before the list changes.
                 */
                public Builder setMembers(int index, String value) { members_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends and keeps duplicates, so adding one member twice gives two entries.
                 */
                public Builder addMembers(String value) { members_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllMembers(Iterable<String> values) {
                    // Appends in iteration order; a null element ends the loop with the earlier
                    // members added.
                    for (String value : values) members_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Installs an empty list; getMembersCount drops to 0.
                 */
                public Builder clearMembers() { members_ = new LazyStringArrayList(); onChanged(); return this; }

                public boolean hasAvatar() { return (bitField0_ & 0x00000004) != 0; }
                public ByteString getAvatar() { return avatar_; }
                /**
                 * Sets bit 2 (0x4).
                 */
                public Builder setAvatar(ByteString value) { avatar_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearAvatar() { avatar_ = ByteString.EMPTY; bitField0_ &= ~0x00000004; onChanged(); return this; }

                /**
                 * Same live-view rule as getMembersList, but for the admins list.
                 */
                public ProtocolStringList getAdminsList() { return admins_.getUnmodifiableView(); }
                public int getAdminsCount() { return admins_.size(); }
                public String getAdmins(int index) { return admins_.get(index); }
                /**
                 * Replaces one admin entry; the index must exist.
                 */
                public Builder setAdmins(int index, String value) { admins_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends; nothing prevents an address from appearing in both members and admins.
                 */
                public Builder addAdmins(String value) { admins_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllAdmins(Iterable<String> values) {
                    // Appends one by one, with the same partial-failure rule on a null element.
                    for (String value : values) admins_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * New empty list; views taken earlier keep the old admins.
                 */
                public Builder clearAdmins() { admins_ = new LazyStringArrayList(); onChanged(); return this; }

                public boolean hasTitle() { return (bitField0_ & 0x00000010) != 0; }
                public String getTitle() { return title_; }
                /**
                 * Sets bit 4 (0x10).
                 */
                public Builder setTitle(String value) { title_ = Objects.requireNonNull(value); bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearTitle() { title_ = ""; bitField0_ &= ~0x00000010; onChanged(); return this; }
                public ByteString getTitleBytes() { return ByteString.copyFromUtf8(title_); }
                public Builder setTitleBytes(ByteString value) { return setTitle(value.toStringUtf8()); }

                public boolean hasIsV2() { return (bitField0_ & 0x00000020) != 0; }
                public boolean getIsV2() { return isV2_; }
                /**
                 * Sets bit 5 (0x20); false still marks the field present.
                 */
                public Builder setIsV2(boolean value) { isV2_ = value; bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearIsV2() { isV2_ = false; bitField0_ &= ~0x00000020; onChanged(); return this; }

                public boolean hasGroupSenderKey() { return (bitField0_ & 0x00000040) != 0; }
                public String getGroupSenderKey() { return groupSenderKey_; }
                /**
                 * Sets bit 6 (0x40) and stores the string as given.
                 */
                public Builder setGroupSenderKey(String value) { groupSenderKey_ = Objects.requireNonNull(value); bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearGroupSenderKey() { groupSenderKey_ = ""; bitField0_ &= ~0x00000040; onChanged(); return this; }
                public ByteString getGroupSenderKeyBytes() { return ByteString.copyFromUtf8(groupSenderKey_); }
                public Builder setGroupSenderKeyBytes(ByteString value) { return setGroupSenderKey(value.toStringUtf8()); }

                public boolean hasHistoryCount() { return (bitField0_ & 0x00000080) != 0; }
                public long getHistoryCount() { return historyCount_; }
                /**
                 * Sets bit 7 (0x80) for any long.
                 */
                public Builder setHistoryCount(long value) { historyCount_ = value; bitField0_ |= 0x00000080; onChanged(); return this; }
                public Builder clearHistoryCount() { historyCount_ = 0L; bitField0_ &= ~0x00000080; onChanged(); return this; }

                public boolean hasIsChannel() { return (bitField0_ & 0x00000100) != 0; }
                public boolean getIsChannel() { return isChannel_; }
                /**
                 * Sets bit 8 (0x100).
                 */
                public Builder setIsChannel(boolean value) { isChannel_ = value; bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearIsChannel() { isChannel_ = false; bitField0_ &= ~0x00000100; onChanged(); return this; }

                public boolean hasIsRestricted() { return (bitField0_ & 0x00000200) != 0; }
                public boolean getIsRestricted() { return isRestricted_; }
                /**
                 * Sets bit 9 (0x200).
                 */
                public Builder setIsRestricted(boolean value) { isRestricted_ = value; bitField0_ |= 0x00000200; onChanged(); return this; }
                public Builder clearIsRestricted() { isRestricted_ = false; bitField0_ &= ~0x00000200; onChanged(); return this; }

                public boolean hasGroupPermission() { return (bitField0_ & 0x00000400) != 0; }
                public String getGroupPermission() { return groupPermission_; }
                /**
                 * Sets bit 10 (0x400); the string is not parsed here.
                 */
                public Builder setGroupPermission(String value) { groupPermission_ = Objects.requireNonNull(value); bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder clearGroupPermission() { groupPermission_ = ""; bitField0_ &= ~0x00000400; onChanged(); return this; }
                public ByteString getGroupPermissionBytes() { return ByteString.copyFromUtf8(groupPermission_); }
                public Builder setGroupPermissionBytes(ByteString value) { return setGroupPermission(value.toStringUtf8()); }

                /**
                 * Rebuilds the permission list on every call and returns a new unmodifiable copy.
                 */
                public List<Permission> getAdminsPermissionsList() { return builtList(adminsPermissions_); }
                public int getAdminsPermissionsCount() { return adminsPermissions_.size(); }
                /**
                 * Builds only the element at index; the stored element is left as it is.
                 */
                public Permission getAdminsPermissions(int index) { return Backup.<Permission>built(adminsPermissions_.get(index)); }
                /**
                 * Replaces the element at index and detaches any builder handed out for it.
                 */
                public Builder setAdminsPermissions(int index, Permission value) { adminsPermissions_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends; null throws before the list changes.
                 */
                public Builder addAdminsPermissions(Permission value) { adminsPermissions_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Stores a build() snapshot, so later edits to builderForValue are not seen.
                 */
                public Builder addAdminsPermissions(Permission.Builder builderForValue) { return addAdminsPermissions(builderForValue.build()); }
                public Builder addAllAdminsPermissions(Iterable<? extends Permission> values) {
                    // Appends in order; a null element throws after earlier appends.
                    for (Permission value : values) adminsPermissions_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; stored builders are dropped with it.
                 */
                public Builder clearAdminsPermissions() { adminsPermissions_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Returns a builder kept at this index, so its edits are read at the next
                 * buildPartial.
                 */
                public Permission.Builder getAdminsPermissionsBuilder(int index) {
                    Object value = adminsPermissions_.get(index);
                    // A non-builder element is assumed to be a Permission and is replaced by its
                    // own builder.
                    if (!(value instanceof Permission.Builder)) adminsPermissions_.set(index, value = ((Permission) value).toBuilder());
                    onChanged();
                    return (Permission.Builder) value;
                }
            }
        }

        /**
         * Per-admin rights: a number string and four booleans, each with its own presence bit.
         */
        public static final class Permission extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * "" when unset; presence is tracked by 0x1.
             */
            private String number_ = "";
            private boolean editSettings_ = false;
            private boolean sendMessage_ = false;
            private boolean addMember_ = false;
            private boolean canManageAdmins_ = false;

            private Permission() {}
            private Permission(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Permission_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_Permission_fieldAccessorTable.ensureFieldAccessorsInitialized(Permission.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasNumber() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset; hasNumber separates that from an explicit "".
             */
            public String getNumber() { return number_; }
            public ByteString getNumberBytes() { return ByteString.copyFromUtf8(number_); }

            public boolean hasEditSettings() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Returns false when unset; hasEditSettings (0x2) tells that apart from an explicit
             * false.
             */
            public boolean getEditSettings() { return editSettings_; }

            public boolean hasSendMessage() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Third field, mask 0x4.
             */
            public boolean getSendMessage() { return sendMessage_; }

            public boolean hasAddMember() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8.
             */
            public boolean getAddMember() { return addMember_; }

            public boolean hasCanManageAdmins() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * Fifth field, mask 0x10.
             */
            public boolean getCanManageAdmins() { return canManageAdmins_; }

            /**
             * Number "" and all four booleans false, with no bits set.
             */
            public static Permission getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Permission getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Permission> getParserForType() { return PARSER; }
            public static Parser<Permission> parser() { return PARSER; }

            /**
             * Parses one Permission from the array.
             */
            public static Permission parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Permission parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Permission prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Permission through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Permission DEFAULT_INSTANCE = new Permission();

            /**
             * Shared parser; each parse starts a new Permission.Builder.
             */
            @Deprecated public static final Parser<Permission> PARSER = parserOf(Permission::newBuilder);

            /**
             * Flat builder; buildPartial copies the mask and five values.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String number_ = "";
                private boolean editSettings_ = false;
                private boolean sendMessage_ = false;
                private boolean addMember_ = false;
                private boolean canManageAdmins_ = false;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Permission_fieldAccessorTable.ensureFieldAccessorsInitialized(Permission.class, Builder.class);
                }

                @Override public Permission getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all five presence bits.
                    bitField0_ = 0;
                    number_ = "";
                    editSettings_ = false;
                    sendMessage_ = false;
                    addMember_ = false;
                    canManageAdmins_ = false;
                    return this;
                }

                @Override
                public Permission build() {
                    // Same result as buildPartial.
                    Permission result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Permission buildPartial() {
                    // Constructed from the builder so unknown fields are carried over.
                    Permission result = new Permission(this);
                    // Keeps presence, for example 0x3 after setNumber and setEditSettings.
                    result.bitField0_ = bitField0_;
                    result.number_ = number_;
                    result.editSettings_ = editSettings_;
                    result.sendMessage_ = sendMessage_;
                    result.addMember_ = addMember_;
                    result.canManageAdmins_ = canManageAdmins_;
                    onBuilt();
                    return result;
                }

                public boolean hasNumber() { return (bitField0_ & 0x00000001) != 0; }
                public String getNumber() { return number_; }
                /**
                 * Sets bit 0; null throws without changing state.
                 */
                public Builder setNumber(String value) { number_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearNumber() { number_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getNumberBytes() { return ByteString.copyFromUtf8(number_); }
                /**
                 * UTF-8 decode, then the same path as setNumber.
                 */
                public Builder setNumberBytes(ByteString value) { return setNumber(value.toStringUtf8()); }

                public boolean hasEditSettings() { return (bitField0_ & 0x00000002) != 0; }
                public boolean getEditSettings() { return editSettings_; }
                /**
                 * Sets bit 1 (0x2) whether value is true or false.
                 */
                public Builder setEditSettings(boolean value) { editSettings_ = value; bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearEditSettings() { editSettings_ = false; bitField0_ &= ~0x00000002; onChanged(); return this; }

                public boolean hasSendMessage() { return (bitField0_ & 0x00000004) != 0; }
                public boolean getSendMessage() { return sendMessage_; }
                /**
                 * Sets bit 2 (0x4).
                 */
                public Builder setSendMessage(boolean value) { sendMessage_ = value; bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearSendMessage() { sendMessage_ = false; bitField0_ &= ~0x00000004; onChanged(); return this; }

                public boolean hasAddMember() { return (bitField0_ & 0x00000008) != 0; }
                public boolean getAddMember() { return addMember_; }
                /**
                 * Sets bit 3 (0x8).
                 */
                public Builder setAddMember(boolean value) { addMember_ = value; bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearAddMember() { addMember_ = false; bitField0_ &= ~0x00000008; onChanged(); return this; }

                public boolean hasCanManageAdmins() { return (bitField0_ & 0x00000010) != 0; }
                public boolean getCanManageAdmins() { return canManageAdmins_; }
                /**
                 * Sets bit 4 (0x10).
                 */
                public Builder setCanManageAdmins(boolean value) { canManageAdmins_ = value; bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearCanManageAdmins() { canManageAdmins_ = false; bitField0_ &= ~0x00000010; onChanged(); return this; }
            }
        }

        /**
         * Two byte fields with masks 0x1 and 0x2; neither is inspected or transformed here.
         */
        public static final class KeyPair extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * ByteString.EMPTY by default, shared because ByteString is immutable.
             */
            private ByteString publicKey_ = ByteString.EMPTY;
            private ByteString privKey_ = ByteString.EMPTY;

            private KeyPair() {}
            private KeyPair(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_KeyPair_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_KeyPair_fieldAccessorTable.ensureFieldAccessorsInitialized(KeyPair.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasPublicKey() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns the stored immutable bytes directly, or ByteString.EMPTY when unset.
             */
            public ByteString getPublicKey() { return publicKey_; }

            public boolean hasPrivKey() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Same rule as getPublicKey; hasPrivKey (0x2) tells an unset value from explicitly
             * empty bytes.
             */
            public ByteString getPrivKey() { return privKey_; }

            /**
             * Both byte fields empty and no bits set. Frame.getKeypair() returns it when the slot
             * is empty.
             */
            public static KeyPair getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public KeyPair getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<KeyPair> getParserForType() { return PARSER; }
            public static Parser<KeyPair> parser() { return PARSER; }

            /**
             * Parses one KeyPair from the array.
             */
            public static KeyPair parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static KeyPair parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(KeyPair prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default KeyPair into a new builder.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final KeyPair DEFAULT_INSTANCE = new KeyPair();

            /**
             * Shared parser; each parse gets a new KeyPair.Builder.
             */
            @Deprecated public static final Parser<KeyPair> PARSER = parserOf(KeyPair::newBuilder);

            /**
             * Two-field builder; values are copied by reference into the built message.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private ByteString publicKey_ = ByteString.EMPTY;
                private ByteString privKey_ = ByteString.EMPTY;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_KeyPair_fieldAccessorTable.ensureFieldAccessorsInitialized(KeyPair.class, Builder.class);
                }

                @Override public KeyPair getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears both bits; the byte fields go back to EMPTY below.
                    bitField0_ = 0;
                    publicKey_ = ByteString.EMPTY;
                    privKey_ = ByteString.EMPTY;
                    return this;
                }

                @Override
                public KeyPair build() {
                    // Same as buildPartial.
                    KeyPair result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public KeyPair buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    KeyPair result = new KeyPair(this);
                    result.bitField0_ = bitField0_;
                    // Shares the immutable ByteString with the builder instead of copying bytes.
                    result.publicKey_ = publicKey_;
                    result.privKey_ = privKey_;
                    onBuilt();
                    return result;
                }

                public boolean hasPublicKey() { return (bitField0_ & 0x00000001) != 0; }
                public ByteString getPublicKey() { return publicKey_; }
                /**
                 * Null throws. Otherwise stores the reference and sets bit 0.
                 */
                public Builder setPublicKey(ByteString value) { publicKey_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearPublicKey() { publicKey_ = ByteString.EMPTY; bitField0_ &= ~0x00000001; onChanged(); return this; }

                public boolean hasPrivKey() { return (bitField0_ & 0x00000002) != 0; }
                public ByteString getPrivKey() { return privKey_; }
                /**
                 * Null throws. Otherwise sets bit 1 (0x2).
                 */
                public Builder setPrivKey(ByteString value) { privKey_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                /**
                 * Resets to EMPTY and clears bit 1.
                 */
                public Builder clearPrivKey() { privKey_ = ByteString.EMPTY; bitField0_ &= ~0x00000002; onChanged(); return this; }
            }
        }

        /**
         * Two byte fields with masks 0x1 and 0x2. Header fills the first slot of Frame.
         */
        public static final class Header extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * ByteString.EMPTY by default.
             */
            private ByteString iv_ = ByteString.EMPTY;
            private ByteString salt_ = ByteString.EMPTY;

            private Header() {}
            private Header(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Header_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_Header_fieldAccessorTable.ensureFieldAccessorsInitialized(Header.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasIv() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns the stored bytes directly, or EMPTY when unset.
             */
            public ByteString getIv() { return iv_; }

            public boolean hasSalt() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Same rule as getIv, with presence mask 0x2.
             */
            public ByteString getSalt() { return salt_; }

            /**
             * Both fields empty and no bits set. Frame.getHeader() returns it when the slot is
             * empty.
             */
            public static Header getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Header getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Header> getParserForType() { return PARSER; }
            public static Parser<Header> parser() { return PARSER; }

            /**
             * Parses one Header from the array.
             */
            public static Header parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Header parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Header prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Header through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Header DEFAULT_INSTANCE = new Header();

            /**
             * Shared parser; each parse gets a new Header.Builder.
             */
            @Deprecated public static final Parser<Header> PARSER = parserOf(Header::newBuilder);

            /**
             * Two-field builder; buildPartial copies the mask and both references.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private ByteString iv_ = ByteString.EMPTY;
                private ByteString salt_ = ByteString.EMPTY;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Header_fieldAccessorTable.ensureFieldAccessorsInitialized(Header.class, Builder.class);
                }

                @Override public Header getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears both presence bits.
                    bitField0_ = 0;
                    iv_ = ByteString.EMPTY;
                    salt_ = ByteString.EMPTY;
                    return this;
                }

                @Override
                public Header build() {
                    // Same result as buildPartial.
                    Header result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Header buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    Header result = new Header(this);
                    result.bitField0_ = bitField0_;
                    // ByteString is immutable, so the reference is shared without a copy.
                    result.iv_ = iv_;
                    result.salt_ = salt_;
                    onBuilt();
                    return result;
                }

                public boolean hasIv() { return (bitField0_ & 0x00000001) != 0; }
                public ByteString getIv() { return iv_; }
                /**
                 * Null throws; otherwise sets bit 0.
                 */
                public Builder setIv(ByteString value) { iv_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearIv() { iv_ = ByteString.EMPTY; bitField0_ &= ~0x00000001; onChanged(); return this; }

                public boolean hasSalt() { return (bitField0_ & 0x00000002) != 0; }
                public ByteString getSalt() { return salt_; }
                /**
                 * Null throws; otherwise sets bit 1 (0x2).
                 */
                public Builder setSalt(ByteString value) { salt_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearSalt() { salt_ = ByteString.EMPTY; bitField0_ &= ~0x00000002; onChanged(); return this; }
            }
        }

        /**
         * A contact card with first and last name and a list of phone numbers. Only the two names
         * have presence bits.
         */
        public static final class ContactInfo extends GeneratedMessageV3 {
            private int bitField0_;
            private String firstName_ = "";
            private String lastName_ = "";
            /**
             * Shared empty list until buildPartial installs a read-only copy.
             */
            private LazyStringList phoneNumbers_ = LazyStringArrayList.EMPTY;

            private ContactInfo() {}
            private ContactInfo(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_ContactInfo_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_ContactInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(ContactInfo.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasFirstName() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset.
             */
            public String getFirstName() { return firstName_; }
            public ByteString getFirstNameBytes() { return ByteString.copyFromUtf8(firstName_); }

            public boolean hasLastName() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2.
             */
            public String getLastName() { return lastName_; }
            public ByteString getLastNameBytes() { return ByteString.copyFromUtf8(lastName_); }

            /**
             * Read-only list in built messages; the third field is repeated, so there is no
             * hasPhoneNumbers.
             */
            public ProtocolStringList getPhoneNumbersList() { return phoneNumbers_; }
            public int getPhoneNumbersCount() { return phoneNumbers_.size(); }
            /**
             * The index must be in 0..getPhoneNumbersCount()-1.
             */
            public String getPhoneNumbers(int index) { return phoneNumbers_.get(index); }

            /**
             * Empty names and no numbers; buildPartial never hands this instance to a list
             * element.
             */
            public static ContactInfo getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public ContactInfo getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<ContactInfo> getParserForType() { return PARSER; }
            public static Parser<ContactInfo> parser() { return PARSER; }

            /**
             * Parses one ContactInfo; each phone entry on the wire adds one list element.
             */
            public static ContactInfo parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static ContactInfo parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(ContactInfo prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default contact, numbers included, through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final ContactInfo DEFAULT_INSTANCE = new ContactInfo();

            /**
             * Shared parser; each parse starts a new ContactInfo.Builder.
             */
            @Deprecated public static final Parser<ContactInfo> PARSER = parserOf(ContactInfo::newBuilder);

            /**
             * Builder with two strings and one mutable phone list.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String firstName_ = "";
                private String lastName_ = "";
                private LazyStringArrayList phoneNumbers_ = new LazyStringArrayList();

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_ContactInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(ContactInfo.class, Builder.class);
                }

                @Override public ContactInfo getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears both name bits.
                    bitField0_ = 0;
                    firstName_ = "";
                    lastName_ = "";
                    // New list, so views taken earlier from getPhoneNumbersList keep the old
                    // numbers.
                    phoneNumbers_ = new LazyStringArrayList();
                    return this;
                }

                @Override
                public ContactInfo build() {
                    // Same as buildPartial.
                    ContactInfo result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public ContactInfo buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    ContactInfo result = new ContactInfo(this);
                    result.bitField0_ = bitField0_;
                    result.firstName_ = firstName_;
                    result.lastName_ = lastName_;
                    // Copy then read-only view, so later addPhoneNumbers calls on the builder do
                    // not change this contact.
                    result.phoneNumbers_ = new LazyStringArrayList(phoneNumbers_).getUnmodifiableView();
                    onBuilt();
                    return result;
                }

                public boolean hasFirstName() { return (bitField0_ & 0x00000001) != 0; }
                public String getFirstName() { return firstName_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setFirstName(String value) { firstName_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearFirstName() { firstName_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getFirstNameBytes() { return ByteString.copyFromUtf8(firstName_); }
                public Builder setFirstNameBytes(ByteString value) { return setFirstName(value.toStringUtf8()); }

                public boolean hasLastName() { return (bitField0_ & 0x00000002) != 0; }
                public String getLastName() { return lastName_; }
                /**
                 * Sets bit 1 (0x2).
                 */
                public Builder setLastName(String value) { lastName_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearLastName() { lastName_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getLastNameBytes() { return ByteString.copyFromUtf8(lastName_); }
                public Builder setLastNameBytes(ByteString value) { return setLastName(value.toStringUtf8()); }

                /**
                 * Live read-only view; it stops following the builder once clearPhoneNumbers
                 * installs a new list.
                 */
                public ProtocolStringList getPhoneNumbersList() { return phoneNumbers_.getUnmodifiableView(); }
                public int getPhoneNumbersCount() { return phoneNumbers_.size(); }
                public String getPhoneNumbers(int index) { return phoneNumbers_.get(index); }
                /**
                 * Replaces one number; an index outside the list throws.
                 */
                public Builder setPhoneNumbers(int index, String value) { phoneNumbers_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends and keeps duplicates.
                 */
                public Builder addPhoneNumbers(String value) { phoneNumbers_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllPhoneNumbers(Iterable<String> values) {
                    // Appends in order; a null element ends the loop with the earlier numbers
                    // already added.
                    for (String value : values) phoneNumbers_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; the count drops to 0.
                 */
                public Builder clearPhoneNumbers() { phoneNumbers_ = new LazyStringArrayList(); onChanged(); return this; }
            }
        }

        /**
         * Latitude and longitude held as strings; no numeric parsing or range check happens here.
         */
        public static final class Location extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * "" by default, so an unset latitude reads as an empty string, not as 0.
             */
            private String latitude_ = "";
            private String longitude_ = "";

            private Location() {}
            private Location(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Location_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_Location_fieldAccessorTable.ensureFieldAccessorsInitialized(Location.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasLatitude() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns the stored text unchanged.
             */
            public String getLatitude() { return latitude_; }
            public ByteString getLatitudeBytes() { return ByteString.copyFromUtf8(latitude_); }

            public boolean hasLongitude() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2.
             */
            public String getLongitude() { return longitude_; }
            public ByteString getLongitudeBytes() { return ByteString.copyFromUtf8(longitude_); }

            /**
             * Both coordinates "" and no bits set. Message.getLocation() and Quote.getLocation()
             * fall back to it.
             */
            public static Location getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Location getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Location> getParserForType() { return PARSER; }
            public static Parser<Location> parser() { return PARSER; }

            /**
             * Parses one Location from the array.
             */
            public static Location parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Location parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Location prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Location through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Location DEFAULT_INSTANCE = new Location();

            /**
             * Shared parser; each parse starts a new Location.Builder.
             */
            @Deprecated public static final Parser<Location> PARSER = parserOf(Location::newBuilder);

            /**
             * Two-string builder; buildPartial copies the mask and both strings.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String latitude_ = "";
                private String longitude_ = "";

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Location_fieldAccessorTable.ensureFieldAccessorsInitialized(Location.class, Builder.class);
                }

                @Override public Location getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears both presence bits.
                    bitField0_ = 0;
                    latitude_ = "";
                    longitude_ = "";
                    return this;
                }

                @Override
                public Location build() {
                    // Same as buildPartial.
                    Location result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Location buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    Location result = new Location(this);
                    result.bitField0_ = bitField0_;
                    // Strings are immutable, so assignment is enough.
                    result.latitude_ = latitude_;
                    result.longitude_ = longitude_;
                    onBuilt();
                    return result;
                }

                public boolean hasLatitude() { return (bitField0_ & 0x00000001) != 0; }
                public String getLatitude() { return latitude_; }
                /**
                 * Sets bit 0; the text is stored exactly as given, so "12.5" and "12.50" remain
                 * different values.
                 */
                public Builder setLatitude(String value) { latitude_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearLatitude() { latitude_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getLatitudeBytes() { return ByteString.copyFromUtf8(latitude_); }
                /**
                 * UTF-8 decode, then the same path as setLatitude.
                 */
                public Builder setLatitudeBytes(ByteString value) { return setLatitude(value.toStringUtf8()); }

                public boolean hasLongitude() { return (bitField0_ & 0x00000002) != 0; }
                public String getLongitude() { return longitude_; }
                /**
                 * Sets bit 1 (0x2).
                 */
                public Builder setLongitude(String value) { longitude_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearLongitude() { longitude_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getLongitudeBytes() { return ByteString.copyFromUtf8(longitude_); }
                public Builder setLongitudeBytes(ByteString value) { return setLongitude(value.toStringUtf8()); }
            }
        }

        /**
         * Poll or task record. It has singular text, flags and dates, a list of PollOption
         * messages and a list of assigned address strings.
         */
        public static final class Poll extends GeneratedMessageV3 {
            private int bitField0_;
            private String uuid_ = "";
            private String address_ = "";
            private String question_ = "";
            /**
             * Empty by default; buildPartial installs an unmodifiable list of built options.
             */
            private List<PollOption> options_ = Collections.emptyList();
            private boolean isMultiselect_ = false;
            private long historyCount_ = 0L;
            private boolean isTask_ = false;
            /**
             * Shared empty list until buildPartial installs a read-only copy.
             */
            private LazyStringList assignedAddresses_ = LazyStringArrayList.EMPTY;
            private long dueDate_ = 0L;
            private String taskDescription_ = "";
            /**
             * Eleventh field, mask 0x400, with a default of false.
             */
            private boolean onlyone_ = false;

            private Poll() {}
            /**
             * Called only from Builder.buildPartial.
             */
            private Poll(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Poll_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the 11-name table on first use.
                return internal_static_signal_Backup_Poll_fieldAccessorTable.ensureFieldAccessorsInitialized(Poll.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Bit 0 (0x1).
             */
            public boolean hasUuid() { return (bitField0_ & 0x00000001) != 0; }
            public String getUuid() { return uuid_; }
            public ByteString getUuidBytes() { return ByteString.copyFromUtf8(uuid_); }

            public boolean hasAddress() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2.
             */
            public String getAddress() { return address_; }
            public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }

            public boolean hasQuestion() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Third field, mask 0x4.
             */
            public String getQuestion() { return question_; }
            public ByteString getQuestionBytes() { return ByteString.copyFromUtf8(question_); }

            /**
             * Fourth field, repeated, so mask 0x8 is skipped.
             */
            public List<PollOption> getOptionsList() { return options_; }
            public int getOptionsCount() { return options_.size(); }
            public PollOption getOptions(int index) { return options_.get(index); }

            /**
             * Fifth field, mask 0x10; false when unset.
             */
            public boolean hasIsMultiselect() { return (bitField0_ & 0x00000010) != 0; }
            public boolean getIsMultiselect() { return isMultiselect_; }

            public boolean hasHistoryCount() { return (bitField0_ & 0x00000020) != 0; }
            /**
             * Sixth field, mask 0x20; a long with a default of 0L.
             */
            public long getHistoryCount() { return historyCount_; }

            public boolean hasIsTask() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Seventh field, mask 0x40.
             */
            public boolean getIsTask() { return isTask_; }

            /**
             * Eighth field, repeated, so mask 0x80 is skipped.
             */
            public ProtocolStringList getAssignedAddressesList() { return assignedAddresses_; }
            public int getAssignedAddressesCount() { return assignedAddresses_.size(); }
            public String getAssignedAddresses(int index) { return assignedAddresses_.get(index); }

            /**
             * Ninth field, mask 0x100; a raw long.
             */
            public boolean hasDueDate() { return (bitField0_ & 0x00000100) != 0; }
            public long getDueDate() { return dueDate_; }

            public boolean hasTaskDescription() { return (bitField0_ & 0x00000200) != 0; }
            /**
             * Tenth field, mask 0x200.
             */
            public String getTaskDescription() { return taskDescription_; }
            public ByteString getTaskDescriptionBytes() { return ByteString.copyFromUtf8(taskDescription_); }

            public boolean hasOnlyone() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Eleventh field, mask 0x400.
             */
            public boolean getOnlyone() { return onlyone_; }

            /**
             * Empty poll with no options and no bits set. Message.getPollMessage() returns it when
             * the slot is empty.
             */
            public static Poll getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Poll getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Poll> getParserForType() { return PARSER; }
            public static Parser<Poll> parser() { return PARSER; }

            /**
             * Parses one Poll, options included.
             */
            public static Poll parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Poll parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Poll prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Poll, both lists included, through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Poll DEFAULT_INSTANCE = new Poll();

            /**
             * Shared parser; each parse starts a new Poll.Builder.
             */
            @Deprecated public static final Parser<Poll> PARSER = parserOf(Poll::newBuilder);

            /**
             * Builder holding a list of PollOption messages or builders and a mutable string list.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String uuid_ = "";
                private String address_ = "";
                private String question_ = "";
                /**
                 * Elements are PollOption or PollOption.Builder, resolved by builtList.
                 */
                private List<Object> options_ = new ArrayList<>();
                private boolean isMultiselect_ = false;
                private long historyCount_ = 0L;
                private boolean isTask_ = false;
                private LazyStringArrayList assignedAddresses_ = new LazyStringArrayList();
                private long dueDate_ = 0L;
                private String taskDescription_ = "";
                private boolean onlyone_ = false;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Poll_fieldAccessorTable.ensureFieldAccessorsInitialized(Poll.class, Builder.class);
                }

                @Override public Poll getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears every singular presence bit at once.
                    bitField0_ = 0;
                    uuid_ = "";
                    address_ = "";
                    question_ = "";
                    // Fresh list; option builders handed out earlier are dropped.
                    options_ = new ArrayList<>();
                    isMultiselect_ = false;
                    historyCount_ = 0L;
                    isTask_ = false;
                    assignedAddresses_ = new LazyStringArrayList();
                    dueDate_ = 0L;
                    taskDescription_ = "";
                    onlyone_ = false;
                    return this;
                }

                @Override
                public Poll build() {
                    // Same as buildPartial.
                    Poll result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Poll buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    Poll result = new Poll(this);
                    result.bitField0_ = bitField0_;
                    result.uuid_ = uuid_;
                    result.address_ = address_;
                    result.question_ = question_;
                    // Builds any stored option builders now and freezes the result.
                    result.options_ = builtList(options_);
                    result.isMultiselect_ = isMultiselect_;
                    result.historyCount_ = historyCount_;
                    result.isTask_ = isTask_;
                    // Copy then read-only view of the assigned addresses.
                    result.assignedAddresses_ = new LazyStringArrayList(assignedAddresses_).getUnmodifiableView();
                    result.dueDate_ = dueDate_;
                    result.taskDescription_ = taskDescription_;
                    result.onlyone_ = onlyone_;
                    onBuilt();
                    return result;
                }

                public boolean hasUuid() { return (bitField0_ & 0x00000001) != 0; }
                public String getUuid() { return uuid_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setUuid(String value) { uuid_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearUuid() { uuid_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getUuidBytes() { return ByteString.copyFromUtf8(uuid_); }
                public Builder setUuidBytes(ByteString value) { return setUuid(value.toStringUtf8()); }

                public boolean hasAddress() { return (bitField0_ & 0x00000002) != 0; }
                public String getAddress() { return address_; }
                /**
                 * Sets bit 1 (0x2).
                 */
                public Builder setAddress(String value) { address_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearAddress() { address_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }
                public Builder setAddressBytes(ByteString value) { return setAddress(value.toStringUtf8()); }

                public boolean hasQuestion() { return (bitField0_ & 0x00000004) != 0; }
                public String getQuestion() { return question_; }
                /**
                 * Sets bit 2 (0x4).
                 */
                public Builder setQuestion(String value) { question_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearQuestion() { question_ = ""; bitField0_ &= ~0x00000004; onChanged(); return this; }
                public ByteString getQuestionBytes() { return ByteString.copyFromUtf8(question_); }
                public Builder setQuestionBytes(ByteString value) { return setQuestion(value.toStringUtf8()); }

                /**
                 * Rebuilds all options into a new unmodifiable list on each call.
                 */
                public List<PollOption> getOptionsList() { return builtList(options_); }
                public int getOptionsCount() { return options_.size(); }
                /**
                 * Builds only the option at index.
                 */
                public PollOption getOptions(int index) { return Backup.<PollOption>built(options_.get(index)); }
                /**
                 * Replaces the option at index; an out-of-range index throws
                 * IndexOutOfBoundsException.
                 */
                public Builder setOptions(int index, PollOption value) { options_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends at the end; options stay in the order they were added.
                 */
                public Builder addOptions(PollOption value) { options_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Stores a build() snapshot of the given builder.
                 */
                public Builder addOptions(PollOption.Builder builderForValue) { return addOptions(builderForValue.build()); }
                public Builder addAllOptions(Iterable<? extends PollOption> values) {
                    // Appends in order; a null element throws after earlier appends.
                    for (PollOption value : values) options_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; getOptionsCount drops to 0.
                 */
                public Builder clearOptions() { options_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Returns a builder kept at this index, so edits to it reach the next
                 * buildPartial.
                 */
                public PollOption.Builder getOptionsBuilder(int index) {
                    Object value = options_.get(index);
                    // Converts a stored PollOption into a builder in place.
                    if (!(value instanceof PollOption.Builder)) options_.set(index, value = ((PollOption) value).toBuilder());
                    onChanged();
                    return (PollOption.Builder) value;
                }

                public boolean hasIsMultiselect() { return (bitField0_ & 0x00000010) != 0; }
                public boolean getIsMultiselect() { return isMultiselect_; }
                /**
                 * Sets bit 4 (0x10).
                 */
                public Builder setIsMultiselect(boolean value) { isMultiselect_ = value; bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearIsMultiselect() { isMultiselect_ = false; bitField0_ &= ~0x00000010; onChanged(); return this; }

                public boolean hasHistoryCount() { return (bitField0_ & 0x00000020) != 0; }
                public long getHistoryCount() { return historyCount_; }
                /**
                 * Sets bit 5 (0x20) for any long.
                 */
                public Builder setHistoryCount(long value) { historyCount_ = value; bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearHistoryCount() { historyCount_ = 0L; bitField0_ &= ~0x00000020; onChanged(); return this; }

                public boolean hasIsTask() { return (bitField0_ & 0x00000040) != 0; }
                public boolean getIsTask() { return isTask_; }
                /**
                 * Sets bit 6 (0x40).
                 */
                public Builder setIsTask(boolean value) { isTask_ = value; bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearIsTask() { isTask_ = false; bitField0_ &= ~0x00000040; onChanged(); return this; }

                /**
                 * Live read-only view until clearAssignedAddresses swaps the list.
                 */
                public ProtocolStringList getAssignedAddressesList() { return assignedAddresses_.getUnmodifiableView(); }
                public int getAssignedAddressesCount() { return assignedAddresses_.size(); }
                public String getAssignedAddresses(int index) { return assignedAddresses_.get(index); }
                /**
                 * Replaces one address; the index must exist.
                 */
                public Builder setAssignedAddresses(int index, String value) { assignedAddresses_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends and keeps duplicates.
                 */
                public Builder addAssignedAddresses(String value) { assignedAddresses_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllAssignedAddresses(Iterable<String> values) {
                    // Appends in order, with the same partial-failure rule on a null element.
                    for (String value : values) assignedAddresses_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; views taken earlier keep the old addresses.
                 */
                public Builder clearAssignedAddresses() { assignedAddresses_ = new LazyStringArrayList(); onChanged(); return this; }

                public boolean hasDueDate() { return (bitField0_ & 0x00000100) != 0; }
                public long getDueDate() { return dueDate_; }
                /**
                 * Sets bit 8 (0x100) for any long.
                 */
                public Builder setDueDate(long value) { dueDate_ = value; bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearDueDate() { dueDate_ = 0L; bitField0_ &= ~0x00000100; onChanged(); return this; }

                public boolean hasTaskDescription() { return (bitField0_ & 0x00000200) != 0; }
                public String getTaskDescription() { return taskDescription_; }
                /**
                 * Sets bit 9 (0x200).
                 */
                public Builder setTaskDescription(String value) { taskDescription_ = Objects.requireNonNull(value); bitField0_ |= 0x00000200; onChanged(); return this; }
                public Builder clearTaskDescription() { taskDescription_ = ""; bitField0_ &= ~0x00000200; onChanged(); return this; }
                public ByteString getTaskDescriptionBytes() { return ByteString.copyFromUtf8(taskDescription_); }
                public Builder setTaskDescriptionBytes(ByteString value) { return setTaskDescription(value.toStringUtf8()); }

                public boolean hasOnlyone() { return (bitField0_ & 0x00000400) != 0; }
                public boolean getOnlyone() { return onlyone_; }
                /**
                 * Sets bit 10 (0x400); false still marks the field present.
                 */
                public Builder setOnlyone(boolean value) { onlyone_ = value; bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder clearOnlyone() { onlyone_ = false; bitField0_ &= ~0x00000400; onChanged(); return this; }
            }
        }

        /**
         * One poll option: a string index, its text, an int progress, a selected flag and a list
         * of detail entries.
         */
        public static final class PollOption extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * A string, not a number; "" when unset.
             */
            private String index_ = "";
            private String option_ = "";
            /**
             * Java int with a default of 0; no range is enforced here.
             */
            private int progress_ = 0;
            private boolean selected_ = false;
            /**
             * Empty by default; buildPartial installs an unmodifiable list of built details.
             */
            private List<PollOptionDetail> optionDetails_ = Collections.emptyList();

            private PollOption() {}
            private PollOption(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_PollOption_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_PollOption_fieldAccessorTable.ensureFieldAccessorsInitialized(PollOption.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasIndex() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns the index text as stored; sorting by it would sort lexically, so "10" comes
             * before "2".
             */
            public String getIndex() { return index_; }
            public ByteString getIndexBytes() { return ByteString.copyFromUtf8(index_); }

            public boolean hasOption() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2.
             */
            public String getOption() { return option_; }
            public ByteString getOptionBytes() { return ByteString.copyFromUtf8(option_); }

            public boolean hasProgress() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Third field, mask 0x4; 0 when unset.
             */
            public int getProgress() { return progress_; }

            public boolean hasSelected() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8.
             */
            public boolean getSelected() { return selected_; }

            /**
             * Fifth field, repeated, so there is no has-method for it.
             */
            public List<PollOptionDetail> getOptionDetailsList() { return optionDetails_; }
            public int getOptionDetailsCount() { return optionDetails_.size(); }
            public PollOptionDetail getOptionDetails(int index) { return optionDetails_.get(index); }

            /**
             * Empty option with no details and no bits set.
             */
            public static PollOption getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public PollOption getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<PollOption> getParserForType() { return PARSER; }
            public static Parser<PollOption> parser() { return PARSER; }

            /**
             * Parses one PollOption, details included.
             */
            public static PollOption parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static PollOption parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(PollOption prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default option through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final PollOption DEFAULT_INSTANCE = new PollOption();

            /**
             * Shared parser; each parse starts a new PollOption.Builder.
             */
            @Deprecated public static final Parser<PollOption> PARSER = parserOf(PollOption::newBuilder);

            /**
             * Builder holding four singular values and a list of detail messages or builders.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String index_ = "";
                private String option_ = "";
                private int progress_ = 0;
                private boolean selected_ = false;
                /**
                 * Elements are PollOptionDetail or PollOptionDetail.Builder.
                 */
                private List<Object> optionDetails_ = new ArrayList<>();

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_PollOption_fieldAccessorTable.ensureFieldAccessorsInitialized(PollOption.class, Builder.class);
                }

                @Override public PollOption getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all four singular bits.
                    bitField0_ = 0;
                    index_ = "";
                    option_ = "";
                    progress_ = 0;
                    selected_ = false;
                    // Fresh list; detail builders handed out earlier are dropped.
                    optionDetails_ = new ArrayList<>();
                    return this;
                }

                @Override
                public PollOption build() {
                    // Same as buildPartial.
                    PollOption result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public PollOption buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    PollOption result = new PollOption(this);
                    result.bitField0_ = bitField0_;
                    result.index_ = index_;
                    result.option_ = option_;
                    result.progress_ = progress_;
                    result.selected_ = selected_;
                    // Builds any stored detail builders and freezes the list.
                    result.optionDetails_ = builtList(optionDetails_);
                    onBuilt();
                    return result;
                }

                public boolean hasIndex() { return (bitField0_ & 0x00000001) != 0; }
                public String getIndex() { return index_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setIndex(String value) { index_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearIndex() { index_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getIndexBytes() { return ByteString.copyFromUtf8(index_); }
                public Builder setIndexBytes(ByteString value) { return setIndex(value.toStringUtf8()); }

                public boolean hasOption() { return (bitField0_ & 0x00000002) != 0; }
                public String getOption() { return option_; }
                /**
                 * Sets bit 1 (0x2).
                 */
                public Builder setOption(String value) { option_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearOption() { option_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getOptionBytes() { return ByteString.copyFromUtf8(option_); }
                public Builder setOptionBytes(ByteString value) { return setOption(value.toStringUtf8()); }

                public boolean hasProgress() { return (bitField0_ & 0x00000004) != 0; }
                public int getProgress() { return progress_; }
                /**
                 * Sets bit 2 (0x4) for any int, including negative values or values above 100.
                 */
                public Builder setProgress(int value) { progress_ = value; bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearProgress() { progress_ = 0; bitField0_ &= ~0x00000004; onChanged(); return this; }

                public boolean hasSelected() { return (bitField0_ & 0x00000008) != 0; }
                public boolean getSelected() { return selected_; }
                /**
                 * Sets bit 3 (0x8).
                 */
                public Builder setSelected(boolean value) { selected_ = value; bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearSelected() { selected_ = false; bitField0_ &= ~0x00000008; onChanged(); return this; }

                /**
                 * Rebuilds the details into a new unmodifiable list on each call.
                 */
                public List<PollOptionDetail> getOptionDetailsList() { return builtList(optionDetails_); }
                public int getOptionDetailsCount() { return optionDetails_.size(); }
                public PollOptionDetail getOptionDetails(int index) { return Backup.<PollOptionDetail>built(optionDetails_.get(index)); }
                /**
                 * Replaces the detail at index; the index must exist.
                 */
                public Builder setOptionDetails(int index, PollOptionDetail value) { optionDetails_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends at the end; null throws before the list changes.
                 */
                public Builder addOptionDetails(PollOptionDetail value) { optionDetails_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addOptionDetails(PollOptionDetail.Builder builderForValue) { return addOptionDetails(builderForValue.build()); }
                public Builder addAllOptionDetails(Iterable<? extends PollOptionDetail> values) {
                    // Appends in order; a null element ends the loop after earlier appends.
                    for (PollOptionDetail value : values) optionDetails_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list.
                 */
                public Builder clearOptionDetails() { optionDetails_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Keeps the returned builder at this index, so its edits appear at the next build.
                 */
                public PollOptionDetail.Builder getOptionDetailsBuilder(int index) {
                    Object value = optionDetails_.get(index);
                    // Converts a stored PollOptionDetail into a builder in place.
                    if (!(value instanceof PollOptionDetail.Builder)) optionDetails_.set(index, value = ((PollOptionDetail) value).toBuilder());
                    onChanged();
                    return (PollOptionDetail.Builder) value;
                }
            }
        }

        /**
         * An address with a timestamp, as an element of PollOption's detail list.
         */
        public static final class PollOptionDetail extends GeneratedMessageV3 {
            private int bitField0_;
            private String address_ = "";
            /**
             * Java long with a default of 0L; presence is tracked by 0x2.
             */
            private long timestamp_ = 0L;

            private PollOptionDetail() {}
            private PollOptionDetail(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_PollOptionDetail_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_PollOptionDetail_fieldAccessorTable.ensureFieldAccessorsInitialized(PollOptionDetail.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasAddress() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset.
             */
            public String getAddress() { return address_; }
            public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }

            public boolean hasTimestamp() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Returns the raw long, or 0L when unset.
             */
            public long getTimestamp() { return timestamp_; }

            /**
             * Empty detail with both bits clear.
             */
            public static PollOptionDetail getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public PollOptionDetail getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<PollOptionDetail> getParserForType() { return PARSER; }
            public static Parser<PollOptionDetail> parser() { return PARSER; }

            /**
             * Parses one PollOptionDetail from the array.
             */
            public static PollOptionDetail parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static PollOptionDetail parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(PollOptionDetail prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default detail through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final PollOptionDetail DEFAULT_INSTANCE = new PollOptionDetail();

            /**
             * Shared parser; each parse starts a new PollOptionDetail.Builder.
             */
            @Deprecated public static final Parser<PollOptionDetail> PARSER = parserOf(PollOptionDetail::newBuilder);

            /**
             * Two-field builder; buildPartial copies the mask and both values.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String address_ = "";
                private long timestamp_ = 0L;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_PollOptionDetail_fieldAccessorTable.ensureFieldAccessorsInitialized(PollOptionDetail.class, Builder.class);
                }

                @Override public PollOptionDetail getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears both bits.
                    bitField0_ = 0;
                    address_ = "";
                    timestamp_ = 0L;
                    return this;
                }

                @Override
                public PollOptionDetail build() {
                    // Same as buildPartial.
                    PollOptionDetail result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public PollOptionDetail buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    PollOptionDetail result = new PollOptionDetail(this);
                    result.bitField0_ = bitField0_;
                    // Strings and longs are immutable, so plain assignment is enough.
                    result.address_ = address_;
                    result.timestamp_ = timestamp_;
                    onBuilt();
                    return result;
                }

                public boolean hasAddress() { return (bitField0_ & 0x00000001) != 0; }
                public String getAddress() { return address_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setAddress(String value) { address_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearAddress() { address_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }
                public Builder setAddressBytes(ByteString value) { return setAddress(value.toStringUtf8()); }

                public boolean hasTimestamp() { return (bitField0_ & 0x00000002) != 0; }
                public long getTimestamp() { return timestamp_; }
                /**
                 * Sets bit 1 (0x2) for any long, negatives included.
                 */
                public Builder setTimestamp(long value) { timestamp_ = value; bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearTimestamp() { timestamp_ = 0L; bitField0_ &= ~0x00000002; onChanged(); return this; }
            }
        }

        /**
         * Exam record: eleven singular fields with presence bits 0x1 through 0x400, plus a list of
         * ExamSubmission messages.
         */
        public static final class Exam extends GeneratedMessageV3 {
            private int bitField0_;
            private String uuid_ = "";
            private String address_ = "";
            private boolean isChannel_ = false;
            private String content_ = "";
            private long dueDate_ = 0L;
            /**
             * Java int with a default of 0. No value set is defined in this class.
             */
            private int status_ = 0;
            private long timestamp_ = 0L;
            private boolean isCreator_ = false;
            private String localAnswers_ = "";
            private boolean submitted_ = false;
            /**
             * Java int with a default of 0. Nothing here compares versions.
             */
            private int version_ = 0;
            /**
             * Empty by default; buildPartial installs an unmodifiable list of built submissions.
             */
            private List<ExamSubmission> submissions_ = Collections.emptyList();

            private Exam() {}
            /**
             * Called only from Builder.buildPartial.
             */
            private Exam(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Exam_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the 12-name table on first use.
                return internal_static_signal_Backup_Exam_fieldAccessorTable.ensureFieldAccessorsInitialized(Exam.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasUuid() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Bit 0 (0x1); "" when unset.
             */
            public String getUuid() { return uuid_; }
            public ByteString getUuidBytes() { return ByteString.copyFromUtf8(uuid_); }

            public boolean hasAddress() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2.
             */
            public String getAddress() { return address_; }
            public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }

            public boolean hasIsChannel() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Third field, mask 0x4.
             */
            public boolean getIsChannel() { return isChannel_; }

            public boolean hasContent() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8, returned as stored.
             */
            public String getContent() { return content_; }
            public ByteString getContentBytes() { return ByteString.copyFromUtf8(content_); }

            public boolean hasDueDate() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * Fifth field, mask 0x10; a raw long.
             */
            public long getDueDate() { return dueDate_; }

            public boolean hasStatus() { return (bitField0_ & 0x00000020) != 0; }
            /**
             * Sixth field, mask 0x20; 0 when unset.
             */
            public int getStatus() { return status_; }

            public boolean hasTimestamp() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Seventh field, mask 0x40.
             */
            public long getTimestamp() { return timestamp_; }

            public boolean hasIsCreator() { return (bitField0_ & 0x00000080) != 0; }
            /**
             * Eighth field, mask 0x80.
             */
            public boolean getIsCreator() { return isCreator_; }

            public boolean hasLocalAnswers() { return (bitField0_ & 0x00000100) != 0; }
            /**
             * Ninth field, mask 0x100; returned as the stored string.
             */
            public String getLocalAnswers() { return localAnswers_; }
            public ByteString getLocalAnswersBytes() { return ByteString.copyFromUtf8(localAnswers_); }

            public boolean hasSubmitted() { return (bitField0_ & 0x00000200) != 0; }
            /**
             * Tenth field, mask 0x200.
             */
            public boolean getSubmitted() { return submitted_; }

            public boolean hasVersion() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Eleventh field, mask 0x400.
             */
            public int getVersion() { return version_; }

            /**
             * Twelfth field, repeated, so there is no has-method and no mask.
             */
            public List<ExamSubmission> getSubmissionsList() { return submissions_; }
            public int getSubmissionsCount() { return submissions_.size(); }
            public ExamSubmission getSubmissions(int index) { return submissions_.get(index); }

            /**
             * Empty exam with no submissions and no bits set. Message.getExamMessage() returns it
             * when the slot is empty.
             */
            public static Exam getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Exam getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Exam> getParserForType() { return PARSER; }
            public static Parser<Exam> parser() { return PARSER; }

            /**
             * Parses one Exam, submissions included.
             */
            public static Exam parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Exam parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Exam prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Exam through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Exam DEFAULT_INSTANCE = new Exam();

            /**
             * Shared parser; each parse starts a new Exam.Builder.
             */
            @Deprecated public static final Parser<Exam> PARSER = parserOf(Exam::newBuilder);

            /**
             * Builder holding eleven singular values and a list of submission messages or
             * builders.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String uuid_ = "";
                private String address_ = "";
                private boolean isChannel_ = false;
                private String content_ = "";
                private long dueDate_ = 0L;
                private int status_ = 0;
                private long timestamp_ = 0L;
                private boolean isCreator_ = false;
                private String localAnswers_ = "";
                private boolean submitted_ = false;
                private int version_ = 0;
                /**
                 * Elements are ExamSubmission or ExamSubmission.Builder.
                 */
                private List<Object> submissions_ = new ArrayList<>();

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Exam_fieldAccessorTable.ensureFieldAccessorsInitialized(Exam.class, Builder.class);
                }

                @Override public Exam getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all eleven singular bits.
                    bitField0_ = 0;
                    uuid_ = "";
                    address_ = "";
                    isChannel_ = false;
                    content_ = "";
                    dueDate_ = 0L;
                    status_ = 0;
                    timestamp_ = 0L;
                    isCreator_ = false;
                    localAnswers_ = "";
                    submitted_ = false;
                    version_ = 0;
                    // Fresh list; submission builders handed out earlier are dropped.
                    submissions_ = new ArrayList<>();
                    return this;
                }

                @Override
                public Exam build() {
                    // Same as buildPartial.
                    Exam result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Exam buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    Exam result = new Exam(this);
                    result.bitField0_ = bitField0_;
                    result.uuid_ = uuid_;
                    result.address_ = address_;
                    result.isChannel_ = isChannel_;
                    result.content_ = content_;
                    result.dueDate_ = dueDate_;
                    result.status_ = status_;
                    result.timestamp_ = timestamp_;
                    result.isCreator_ = isCreator_;
                    result.localAnswers_ = localAnswers_;
                    result.submitted_ = submitted_;
                    result.version_ = version_;
                    // Builds any stored submission builders and freezes the list.
                    result.submissions_ = builtList(submissions_);
                    onBuilt();
                    return result;
                }

                public boolean hasUuid() { return (bitField0_ & 0x00000001) != 0; }
                public String getUuid() { return uuid_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setUuid(String value) { uuid_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearUuid() { uuid_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getUuidBytes() { return ByteString.copyFromUtf8(uuid_); }
                public Builder setUuidBytes(ByteString value) { return setUuid(value.toStringUtf8()); }

                public boolean hasAddress() { return (bitField0_ & 0x00000002) != 0; }
                public String getAddress() { return address_; }
                /**
                 * Sets bit 1 (0x2).
                 */
                public Builder setAddress(String value) { address_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearAddress() { address_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getAddressBytes() { return ByteString.copyFromUtf8(address_); }
                public Builder setAddressBytes(ByteString value) { return setAddress(value.toStringUtf8()); }

                public boolean hasIsChannel() { return (bitField0_ & 0x00000004) != 0; }
                public boolean getIsChannel() { return isChannel_; }
                /**
                 * Sets bit 2 (0x4).
                 */
                public Builder setIsChannel(boolean value) { isChannel_ = value; bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearIsChannel() { isChannel_ = false; bitField0_ &= ~0x00000004; onChanged(); return this; }

                public boolean hasContent() { return (bitField0_ & 0x00000008) != 0; }
                public String getContent() { return content_; }
                /**
                 * Sets bit 3 (0x8); the content string is stored verbatim.
                 */
                public Builder setContent(String value) { content_ = Objects.requireNonNull(value); bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearContent() { content_ = ""; bitField0_ &= ~0x00000008; onChanged(); return this; }
                public ByteString getContentBytes() { return ByteString.copyFromUtf8(content_); }
                public Builder setContentBytes(ByteString value) { return setContent(value.toStringUtf8()); }

                public boolean hasDueDate() { return (bitField0_ & 0x00000010) != 0; }
                public long getDueDate() { return dueDate_; }
                /**
                 * Sets bit 4 (0x10) for any long.
                 */
                public Builder setDueDate(long value) { dueDate_ = value; bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearDueDate() { dueDate_ = 0L; bitField0_ &= ~0x00000010; onChanged(); return this; }

                public boolean hasStatus() { return (bitField0_ & 0x00000020) != 0; }
                public int getStatus() { return status_; }
                /**
                 * Sets bit 5 (0x20) for any int, since no allowed range is checked.
                 */
                public Builder setStatus(int value) { status_ = value; bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearStatus() { status_ = 0; bitField0_ &= ~0x00000020; onChanged(); return this; }

                public boolean hasTimestamp() { return (bitField0_ & 0x00000040) != 0; }
                public long getTimestamp() { return timestamp_; }
                /**
                 * Sets bit 6 (0x40).
                 */
                public Builder setTimestamp(long value) { timestamp_ = value; bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearTimestamp() { timestamp_ = 0L; bitField0_ &= ~0x00000040; onChanged(); return this; }

                public boolean hasIsCreator() { return (bitField0_ & 0x00000080) != 0; }
                public boolean getIsCreator() { return isCreator_; }
                /**
                 * Sets bit 7 (0x80).
                 */
                public Builder setIsCreator(boolean value) { isCreator_ = value; bitField0_ |= 0x00000080; onChanged(); return this; }
                public Builder clearIsCreator() { isCreator_ = false; bitField0_ &= ~0x00000080; onChanged(); return this; }

                public boolean hasLocalAnswers() { return (bitField0_ & 0x00000100) != 0; }
                public String getLocalAnswers() { return localAnswers_; }
                /**
                 * Sets bit 8 (0x100).
                 */
                public Builder setLocalAnswers(String value) { localAnswers_ = Objects.requireNonNull(value); bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearLocalAnswers() { localAnswers_ = ""; bitField0_ &= ~0x00000100; onChanged(); return this; }
                public ByteString getLocalAnswersBytes() { return ByteString.copyFromUtf8(localAnswers_); }
                public Builder setLocalAnswersBytes(ByteString value) { return setLocalAnswers(value.toStringUtf8()); }

                public boolean hasSubmitted() { return (bitField0_ & 0x00000200) != 0; }
                public boolean getSubmitted() { return submitted_; }
                /**
                 * Sets bit 9 (0x200).
                 */
                public Builder setSubmitted(boolean value) { submitted_ = value; bitField0_ |= 0x00000200; onChanged(); return this; }
                public Builder clearSubmitted() { submitted_ = false; bitField0_ &= ~0x00000200; onChanged(); return this; }

                public boolean hasVersion() { return (bitField0_ & 0x00000400) != 0; }
                public int getVersion() { return version_; }
                /**
                 * Sets bit 10 (0x400) for any int.
                 */
                public Builder setVersion(int value) { version_ = value; bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder clearVersion() { version_ = 0; bitField0_ &= ~0x00000400; onChanged(); return this; }

                /**
                 * Rebuilds the submissions into a new unmodifiable list on each call.
                 */
                public List<ExamSubmission> getSubmissionsList() { return builtList(submissions_); }
                public int getSubmissionsCount() { return submissions_.size(); }
                /**
                 * Builds only the submission at index.
                 */
                public ExamSubmission getSubmissions(int index) { return Backup.<ExamSubmission>built(submissions_.get(index)); }
                /**
                 * Replaces the submission at index; the index must exist.
                 */
                public Builder setSubmissions(int index, ExamSubmission value) { submissions_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends in call order; duplicates are kept.
                 */
                public Builder addSubmissions(ExamSubmission value) { submissions_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Stores a build() snapshot of the given builder.
                 */
                public Builder addSubmissions(ExamSubmission.Builder builderForValue) { return addSubmissions(builderForValue.build()); }
                public Builder addAllSubmissions(Iterable<? extends ExamSubmission> values) {
                    // Appends one by one; a null element throws after earlier appends.
                    for (ExamSubmission value : values) submissions_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; getSubmissionsCount drops to 0.
                 */
                public Builder clearSubmissions() { submissions_ = new ArrayList<>(); onChanged(); return this; }
                /**
                 * Returns a builder kept at this index, so its edits are read at the next build.
                 */
                public ExamSubmission.Builder getSubmissionsBuilder(int index) {
                    Object value = submissions_.get(index);
                    // Converts a stored ExamSubmission into a builder in place.
                    if (!(value instanceof ExamSubmission.Builder)) submissions_.set(index, value = ((ExamSubmission) value).toBuilder());
                    onChanged();
                    return (ExamSubmission.Builder) value;
                }
            }
        }

        /**
         * One submission entry: an address, an answers string and a timestamp, each with a
         * presence bit.
         */
        public static final class ExamSubmission extends GeneratedMessageV3 {
            private int bitField0_;
            private String submitterAddress_ = "";
            private String answers_ = "";
            /**
             * Java long with a default of 0L.
             */
            private long submitTimestamp_ = 0L;

            private ExamSubmission() {}
            private ExamSubmission(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_ExamSubmission_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_signal_Backup_ExamSubmission_fieldAccessorTable.ensureFieldAccessorsInitialized(ExamSubmission.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasSubmitterAddress() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset.
             */
            public String getSubmitterAddress() { return submitterAddress_; }
            public ByteString getSubmitterAddressBytes() { return ByteString.copyFromUtf8(submitterAddress_); }

            public boolean hasAnswers() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Returns the answers text exactly as stored, with no parsing.
             */
            public String getAnswers() { return answers_; }
            public ByteString getAnswersBytes() { return ByteString.copyFromUtf8(answers_); }

            public boolean hasSubmitTimestamp() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Third field, mask 0x4.
             */
            public long getSubmitTimestamp() { return submitTimestamp_; }

            /**
             * Empty submission with no bits set.
             */
            public static ExamSubmission getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public ExamSubmission getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<ExamSubmission> getParserForType() { return PARSER; }
            public static Parser<ExamSubmission> parser() { return PARSER; }

            /**
             * Parses one ExamSubmission from the array.
             */
            public static ExamSubmission parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static ExamSubmission parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(ExamSubmission prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default submission through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final ExamSubmission DEFAULT_INSTANCE = new ExamSubmission();

            /**
             * Shared parser; each parse starts a new ExamSubmission.Builder.
             */
            @Deprecated public static final Parser<ExamSubmission> PARSER = parserOf(ExamSubmission::newBuilder);

            /**
             * Three-field builder; buildPartial copies the mask and values.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String submitterAddress_ = "";
                private String answers_ = "";
                private long submitTimestamp_ = 0L;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_ExamSubmission_fieldAccessorTable.ensureFieldAccessorsInitialized(ExamSubmission.class, Builder.class);
                }

                @Override public ExamSubmission getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all three bits.
                    bitField0_ = 0;
                    submitterAddress_ = "";
                    answers_ = "";
                    submitTimestamp_ = 0L;
                    return this;
                }

                @Override
                public ExamSubmission build() {
                    // Same as buildPartial.
                    ExamSubmission result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public ExamSubmission buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    ExamSubmission result = new ExamSubmission(this);
                    result.bitField0_ = bitField0_;
                    // Strings and longs are immutable, so assignment is enough.
                    result.submitterAddress_ = submitterAddress_;
                    result.answers_ = answers_;
                    result.submitTimestamp_ = submitTimestamp_;
                    onBuilt();
                    return result;
                }

                public boolean hasSubmitterAddress() { return (bitField0_ & 0x00000001) != 0; }
                public String getSubmitterAddress() { return submitterAddress_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setSubmitterAddress(String value) { submitterAddress_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearSubmitterAddress() { submitterAddress_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getSubmitterAddressBytes() { return ByteString.copyFromUtf8(submitterAddress_); }
                public Builder setSubmitterAddressBytes(ByteString value) { return setSubmitterAddress(value.toStringUtf8()); }

                public boolean hasAnswers() { return (bitField0_ & 0x00000002) != 0; }
                public String getAnswers() { return answers_; }
                /**
                 * Sets bit 1 (0x2).
                 */
                public Builder setAnswers(String value) { answers_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearAnswers() { answers_ = ""; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public ByteString getAnswersBytes() { return ByteString.copyFromUtf8(answers_); }
                public Builder setAnswersBytes(ByteString value) { return setAnswers(value.toStringUtf8()); }

                public boolean hasSubmitTimestamp() { return (bitField0_ & 0x00000004) != 0; }
                public long getSubmitTimestamp() { return submitTimestamp_; }
                /**
                 * Sets bit 2 (0x4) for any long.
                 */
                public Builder setSubmitTimestamp(long value) { submitTimestamp_ = value; bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearSubmitTimestamp() { submitTimestamp_ = 0L; bitField0_ &= ~0x00000004; onChanged(); return this; }
            }
        }

        /**
         * One record of the backup stream, with seven independent slots that each carry their own
         * presence bit. A reader checks the has-methods to see which slots a frame carries; for
         * example, hasMessage() true with the others false.
         */
        public static final class Frame extends GeneratedMessageV3 {
            private int bitField0_;
            /**
             * null when absent; getHeader() then returns the default Header.
             */
            private Header header_;
            private Message message_;
            private Account account_;
            private Thread thread_;
            private KeyPair keypair_;
            /**
             * A plain boolean. Setting it false still marks it present through 0x20.
             */
            private boolean end_ = false;
            /**
             * Seventh slot, mask 0x40; null when absent.
             */
            private Call call_;

            private Frame() {}
            /**
             * Called only from Builder.buildPartial.
             */
            private Frame(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Frame_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the 7-name table, with the lowercase Keypair entry, on first use.
                return internal_static_signal_Backup_Frame_fieldAccessorTable.ensureFieldAccessorsInitialized(Frame.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            /**
             * Bit 0 (0x1).
             */
            public boolean hasHeader() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Never null, because it falls back to Header.getDefaultInstance().
             */
            public Header getHeader() { return header_ == null ? Header.getDefaultInstance() : header_; }

            public boolean hasMessage() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Falls back to the default Message, whose getters all return defaults.
             */
            public Message getMessage() { return message_ == null ? Message.getDefaultInstance() : message_; }

            public boolean hasAccount() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Falls back to the default Account when the slot is null.
             */
            public Account getAccount() { return account_ == null ? Account.getDefaultInstance() : account_; }

            public boolean hasThread() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Returns this file's nested Thread type, not java.lang.Thread.
             */
            public Thread getThread() { return thread_ == null ? Thread.getDefaultInstance() : thread_; }

            public boolean hasKeypair() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * Spelled getKeypair to match the Keypair table entry. Falls back to the default
             * KeyPair.
             */
            public KeyPair getKeypair() { return keypair_ == null ? KeyPair.getDefaultInstance() : keypair_; }

            /**
             * Sixth slot, mask 0x20. It separates an explicit false from an unset end flag.
             */
            public boolean hasEnd() { return (bitField0_ & 0x00000020) != 0; }
            public boolean getEnd() { return end_; }

            public boolean hasCall() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Falls back to the default Call when absent.
             */
            public Call getCall() { return call_ == null ? Call.getDefaultInstance() : call_; }

            /**
             * All slots empty and no bits set.
             */
            public static Frame getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Frame getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Frame> getParserForType() { return PARSER; }
            public static Parser<Frame> parser() { return PARSER; }

            /**
             * Parses one Frame with whatever slots are present on the wire.
             */
            public static Frame parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            /**
             * Reads the whole stream as a single Frame. A stream holding several frames back to
             * back would be merged into this one frame, not split.
             */
            public static Frame parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Frame prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Frame, including its nested messages, through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Frame DEFAULT_INSTANCE = new Frame();

            /**
             * Shared parser; each parse starts a new Frame.Builder.
             */
            @Deprecated public static final Parser<Frame> PARSER = parserOf(Frame::newBuilder);

            /**
             * Builder in which each of the six nested slots can hold a message, a builder or null.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                /**
                 * Typed Object so getHeaderBuilder can keep a live Header.Builder here.
                 */
                private Object header_;
                private Object message_;
                private Object account_;
                private Object thread_;
                private Object keypair_;
                private boolean end_ = false;
                /**
                 * Either a Call, a Call.Builder or null.
                 */
                private Object call_;

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Frame_fieldAccessorTable.ensureFieldAccessorsInitialized(Frame.class, Builder.class);
                }

                @Override public Frame getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all seven presence bits.
                    bitField0_ = 0;
                    // Dropping the slots detaches every nested builder handed out earlier.
                    header_ = null;
                    message_ = null;
                    account_ = null;
                    thread_ = null;
                    keypair_ = null;
                    end_ = false;
                    call_ = null;
                    return this;
                }

                @Override
                public Frame build() {
                    // Same result as buildPartial.
                    Frame result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Frame buildPartial() {
                    // Constructed from the builder for its unknown fields; the seven slots follow.
                    Frame result = new Frame(this);
                    result.bitField0_ = bitField0_;
                    // Stored builders are built here, so edits made through get...Builder() before
                    // this call are captured.
                    result.header_ = header_ == null ? null : Backup.<Header>built(header_);
                    // A stored Message.Builder is built with its own buildPartial, which in turn
                    // builds its own nested builders.
                    result.message_ = message_ == null ? null : Backup.<Message>built(message_);
                    result.account_ = account_ == null ? null : Backup.<Account>built(account_);
                    result.thread_ = thread_ == null ? null : Backup.<Thread>built(thread_);
                    result.keypair_ = keypair_ == null ? null : Backup.<KeyPair>built(keypair_);
                    result.end_ = end_;
                    // Resolves the call slot the same way as the others.
                    result.call_ = call_ == null ? null : Backup.<Call>built(call_);
                    onBuilt();
                    return result;
                }

                public boolean hasHeader() { return (bitField0_ & 0x00000001) != 0; }
                /**
                 * Builds a snapshot on each call when a builder is stored.
                 */
                public Header getHeader() { return header_ == null ? Header.getDefaultInstance() : Backup.<Header>built(header_); }
                /**
                 * Stores the header and sets bit 0, replacing any stored Header.Builder.
                 */
                public Builder setHeader(Header value) { header_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder setHeader(Header.Builder builderForValue) { return setHeader(builderForValue.build()); }
                /**
                 * With a header present, value's set fields overwrite the stored ones; otherwise
                 * value is stored unchanged.
                 */
                public Builder mergeHeader(Header value) { return setHeader(hasHeader() ? Header.newBuilder(getHeader()).mergeFrom(value).buildPartial() : value); }
                public Builder clearHeader() { header_ = null; bitField0_ &= ~0x00000001; onChanged(); return this; }
                /**
                 * Keeps the resulting builder in the slot and marks the header present, even if it
                 * stays empty.
                 */
                public Header.Builder getHeaderBuilder() {
                    // A null slot becomes an empty builder via the default instance's toBuilder().
                    if (!(header_ instanceof Header.Builder)) header_ = getHeader().toBuilder();
                    bitField0_ |= 0x00000001;
                    onChanged();
                    return (Header.Builder) header_;
                }

                public boolean hasMessage() { return (bitField0_ & 0x00000002) != 0; }
                /**
                 * Builds a full Message snapshot on each call when a builder is stored, which
                 * includes rebuilding its lists.
                 */
                public Message getMessage() { return message_ == null ? Message.getDefaultInstance() : Backup.<Message>built(message_); }
                /**
                 * Stores the message and sets bit 1 (0x2).
                 */
                public Builder setMessage(Message value) { message_ = Objects.requireNonNull(value); bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder setMessage(Message.Builder builderForValue) { return setMessage(builderForValue.build()); }
                /**
                 * Merging two messages appends value's contact and URL lists and merges nested
                 * fields recursively. For example, 1 URL stored plus 2 in value gives 3.
                 */
                public Builder mergeMessage(Message value) { return setMessage(hasMessage() ? Message.newBuilder(getMessage()).mergeFrom(value).buildPartial() : value); }
                public Builder clearMessage() { message_ = null; bitField0_ &= ~0x00000002; onChanged(); return this; }
                public Message.Builder getMessageBuilder() {
                    // Converts the stored message into a builder kept in the slot.
                    if (!(message_ instanceof Message.Builder)) message_ = getMessage().toBuilder();
                    bitField0_ |= 0x00000002;
                    onChanged();
                    return (Message.Builder) message_;
                }

                public boolean hasAccount() { return (bitField0_ & 0x00000004) != 0; }
                public Account getAccount() { return account_ == null ? Account.getDefaultInstance() : Backup.<Account>built(account_); }
                /**
                 * Sets bit 2 (0x4), replacing any stored Account.Builder.
                 */
                public Builder setAccount(Account value) { account_ = Objects.requireNonNull(value); bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder setAccount(Account.Builder builderForValue) { return setAccount(builderForValue.build()); }
                /**
                 * value's set strings overwrite the stored account's; unset ones keep the stored
                 * values.
                 */
                public Builder mergeAccount(Account value) { return setAccount(hasAccount() ? Account.newBuilder(getAccount()).mergeFrom(value).buildPartial() : value); }
                public Builder clearAccount() { account_ = null; bitField0_ &= ~0x00000004; onChanged(); return this; }
                public Account.Builder getAccountBuilder() {
                    // Keeps the resulting builder in the slot.
                    if (!(account_ instanceof Account.Builder)) account_ = getAccount().toBuilder();
                    bitField0_ |= 0x00000004;
                    onChanged();
                    return (Account.Builder) account_;
                }

                public boolean hasThread() { return (bitField0_ & 0x00000008) != 0; }
                public Thread getThread() { return thread_ == null ? Thread.getDefaultInstance() : Backup.<Thread>built(thread_); }
                /**
                 * Sets bit 3 (0x8). The parameter is this file's Thread type.
                 */
                public Builder setThread(Thread value) { thread_ = Objects.requireNonNull(value); bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder setThread(Thread.Builder builderForValue) { return setThread(builderForValue.build()); }
                /**
                 * Merging threads merges their groups, so member lists are appended.
                 */
                public Builder mergeThread(Thread value) { return setThread(hasThread() ? Thread.newBuilder(getThread()).mergeFrom(value).buildPartial() : value); }
                public Builder clearThread() { thread_ = null; bitField0_ &= ~0x00000008; onChanged(); return this; }
                public Thread.Builder getThreadBuilder() {
                    // Converts the stored thread into a builder kept in the slot.
                    if (!(thread_ instanceof Thread.Builder)) thread_ = getThread().toBuilder();
                    bitField0_ |= 0x00000008;
                    onChanged();
                    return (Thread.Builder) thread_;
                }

                public boolean hasKeypair() { return (bitField0_ & 0x00000010) != 0; }
                public KeyPair getKeypair() { return keypair_ == null ? KeyPair.getDefaultInstance() : Backup.<KeyPair>built(keypair_); }
                /**
                 * Sets bit 4 (0x10).
                 */
                public Builder setKeypair(KeyPair value) { keypair_ = Objects.requireNonNull(value); bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder setKeypair(KeyPair.Builder builderForValue) { return setKeypair(builderForValue.build()); }
                /**
                 * value's set byte fields replace the stored ones; bytes are never concatenated.
                 */
                public Builder mergeKeypair(KeyPair value) { return setKeypair(hasKeypair() ? KeyPair.newBuilder(getKeypair()).mergeFrom(value).buildPartial() : value); }
                public Builder clearKeypair() { keypair_ = null; bitField0_ &= ~0x00000010; onChanged(); return this; }
                public KeyPair.Builder getKeypairBuilder() {
                    // Keeps the resulting builder in the slot.
                    if (!(keypair_ instanceof KeyPair.Builder)) keypair_ = getKeypair().toBuilder();
                    bitField0_ |= 0x00000010;
                    onChanged();
                    return (KeyPair.Builder) keypair_;
                }

                public boolean hasEnd() { return (bitField0_ & 0x00000020) != 0; }
                public boolean getEnd() { return end_; }
                /**
                 * Sets bit 5 (0x20); setEnd(false) still makes hasEnd() true.
                 */
                public Builder setEnd(boolean value) { end_ = value; bitField0_ |= 0x00000020; onChanged(); return this; }
                /**
                 * Restores false and clears bit 5.
                 */
                public Builder clearEnd() { end_ = false; bitField0_ &= ~0x00000020; onChanged(); return this; }

                public boolean hasCall() { return (bitField0_ & 0x00000040) != 0; }
                public Call getCall() { return call_ == null ? Call.getDefaultInstance() : Backup.<Call>built(call_); }
                /**
                 * Sets bit 6 (0x40), replacing any stored Call.Builder.
                 */
                public Builder setCall(Call value) { call_ = Objects.requireNonNull(value); bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder setCall(Call.Builder builderForValue) { return setCall(builderForValue.build()); }
                /**
                 * Merging calls appends value's participants to the stored list and overwrites its
                 * set singular fields.
                 */
                public Builder mergeCall(Call value) { return setCall(hasCall() ? Call.newBuilder(getCall()).mergeFrom(value).buildPartial() : value); }
                public Builder clearCall() { call_ = null; bitField0_ &= ~0x00000040; onChanged(); return this; }
                public Call.Builder getCallBuilder() {
                    // A null slot becomes an empty Call.Builder via the default instance.
                    if (!(call_ instanceof Call.Builder)) call_ = getCall().toBuilder();
                    bitField0_ |= 0x00000040;
                    onChanged();
                    return (Call.Builder) call_;
                }
            }
        }

        /**
         * Call record: times, flags, several strings and a participant list. Only the participant
         * list lacks a presence bit.
         */
        public static final class Call extends GeneratedMessageV3 {
            private int bitField0_;
            private String roomId_ = "";
            /**
             * Java int with a default of 0. No set of allowed values is checked here.
             */
            private int direction_ = 0;
            private long createdAt_ = 0L;
            private long startedAt_ = 0L;
            private long endAt_ = 0L;
            private boolean isConference_ = false;
            private boolean isVideoCall_ = false;
            /**
             * Shared empty list until buildPartial installs a read-only copy.
             */
            private LazyStringList participants_ = LazyStringArrayList.EMPTY;
            private String state_ = "";
            private String endOrFailReason_ = "";
            private String groupId_ = "";
            /**
             * Twelfth field, mask 0x800.
             */
            private String caller_ = "";

            private Call() {}
            /**
             * Called only from Builder.buildPartial.
             */
            private Call(Builder builder) { super(builder); }

            public static Descriptors.Descriptor getDescriptor() { return internal_static_signal_Backup_Call_descriptor; }

            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                // Binds the 12-name table on first use.
                return internal_static_signal_Backup_Call_fieldAccessorTable.ensureFieldAccessorsInitialized(Call.class, Builder.class);
            }

            @Override public final UnknownFieldSet getUnknownFields() { return unknownFields; }
            @Override public final boolean isInitialized() { return true; }

            public boolean hasRoomId() { return (bitField0_ & 0x00000001) != 0; }
            /**
             * Returns "" when unset; bit 0 (0x1).
             */
            public String getRoomId() { return roomId_; }
            public ByteString getRoomIdBytes() { return ByteString.copyFromUtf8(roomId_); }

            public boolean hasDirection() { return (bitField0_ & 0x00000002) != 0; }
            /**
             * Second field, mask 0x2; 0 when unset.
             */
            public int getDirection() { return direction_; }

            public boolean hasCreatedAt() { return (bitField0_ & 0x00000004) != 0; }
            /**
             * Third field, mask 0x4; a raw long.
             */
            public long getCreatedAt() { return createdAt_; }

            public boolean hasStartedAt() { return (bitField0_ & 0x00000008) != 0; }
            /**
             * Fourth field, mask 0x8. Nothing here orders it against createdAt.
             */
            public long getStartedAt() { return startedAt_; }

            public boolean hasEndAt() { return (bitField0_ & 0x00000010) != 0; }
            /**
             * Fifth field, mask 0x10.
             */
            public long getEndAt() { return endAt_; }

            public boolean hasIsConference() { return (bitField0_ & 0x00000020) != 0; }
            /**
             * Sixth field, mask 0x20.
             */
            public boolean getIsConference() { return isConference_; }

            public boolean hasIsVideoCall() { return (bitField0_ & 0x00000040) != 0; }
            /**
             * Seventh field, mask 0x40.
             */
            public boolean getIsVideoCall() { return isVideoCall_; }

            /**
             * Eighth field, repeated, so mask 0x80 is skipped and the next field uses 0x100.
             */
            public ProtocolStringList getParticipantsList() { return participants_; }
            public int getParticipantsCount() { return participants_.size(); }
            public String getParticipants(int index) { return participants_.get(index); }

            public boolean hasState() { return (bitField0_ & 0x00000100) != 0; }
            /**
             * Ninth field, mask 0x100. The state is a free string, not an enum.
             */
            public String getState() { return state_; }
            public ByteString getStateBytes() { return ByteString.copyFromUtf8(state_); }

            public boolean hasEndOrFailReason() { return (bitField0_ & 0x00000200) != 0; }
            /**
             * Tenth field, mask 0x200.
             */
            public String getEndOrFailReason() { return endOrFailReason_; }
            public ByteString getEndOrFailReasonBytes() { return ByteString.copyFromUtf8(endOrFailReason_); }

            public boolean hasGroupId() { return (bitField0_ & 0x00000400) != 0; }
            /**
             * Eleventh field, mask 0x400.
             */
            public String getGroupId() { return groupId_; }
            public ByteString getGroupIdBytes() { return ByteString.copyFromUtf8(groupId_); }

            public boolean hasCaller() { return (bitField0_ & 0x00000800) != 0; }
            /**
             * Twelfth field, mask 0x800.
             */
            public String getCaller() { return caller_; }
            public ByteString getCallerBytes() { return ByteString.copyFromUtf8(caller_); }

            /**
             * Empty call with no participants and no bits set. Frame.getCall() returns it when the
             * slot is empty.
             */
            public static Call getDefaultInstance() { return DEFAULT_INSTANCE; }
            @Override public Call getDefaultInstanceForType() { return DEFAULT_INSTANCE; }
            @Override public Parser<Call> getParserForType() { return PARSER; }
            public static Parser<Call> parser() { return PARSER; }

            /**
             * Parses one Call, participants included.
             */
            public static Call parseFrom(byte[] data) throws InvalidProtocolBufferException { return PARSER.parseFrom(data); }
            public static Call parseFrom(InputStream input) throws IOException { return parseWithIOException(PARSER, input); }

            public static Builder newBuilder() { return DEFAULT_INSTANCE.toBuilder(); }
            public static Builder newBuilder(Call prototype) { return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype); }
            @Override public Builder newBuilderForType() { return newBuilder(); }
            /**
             * Copies a non-default Call through mergeFrom.
             */
            @Override public Builder toBuilder() { return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this); }
            @Override protected Builder newBuilderForType(BuilderParent parent) { return new Builder(parent); }

            private static final Call DEFAULT_INSTANCE = new Call();

            /**
             * Shared parser; each parse starts a new Call.Builder.
             */
            @Deprecated public static final Parser<Call> PARSER = parserOf(Call::newBuilder);

            /**
             * Builder holding eleven singular values and one mutable participant list.
             */
            public static final class Builder extends GeneratedMessageV3.Builder<Builder> {
                private int bitField0_;
                private String roomId_ = "";
                private int direction_ = 0;
                private long createdAt_ = 0L;
                private long startedAt_ = 0L;
                private long endAt_ = 0L;
                private boolean isConference_ = false;
                private boolean isVideoCall_ = false;
                /**
                 * Mutable list owned by the builder; buildPartial copies it.
                 */
                private LazyStringArrayList participants_ = new LazyStringArrayList();
                private String state_ = "";
                private String endOrFailReason_ = "";
                private String groupId_ = "";
                private String caller_ = "";

                private Builder() {}
                private Builder(BuilderParent parent) { super(parent); }

                @Override
                protected FieldAccessorTable internalGetFieldAccessorTable() {
                    return internal_static_signal_Backup_Call_fieldAccessorTable.ensureFieldAccessorsInitialized(Call.class, Builder.class);
                }

                @Override public Call getDefaultInstanceForType() { return DEFAULT_INSTANCE; }

                @Override
                public Builder clear() {
                    super.clear();
                    // Clears all eleven singular bits.
                    bitField0_ = 0;
                    roomId_ = "";
                    direction_ = 0;
                    createdAt_ = 0L;
                    startedAt_ = 0L;
                    endAt_ = 0L;
                    isConference_ = false;
                    isVideoCall_ = false;
                    // Fresh list; views taken earlier from getParticipantsList keep the old
                    // entries.
                    participants_ = new LazyStringArrayList();
                    state_ = "";
                    endOrFailReason_ = "";
                    groupId_ = "";
                    caller_ = "";
                    return this;
                }

                @Override
                public Call build() {
                    // Same result as buildPartial.
                    Call result = buildPartial();
                    if (!result.isInitialized()) throw newUninitializedMessageException(result);
                    return result;
                }

                @Override
                public Call buildPartial() {
                    // Constructed from the builder for its unknown fields.
                    Call result = new Call(this);
                    result.bitField0_ = bitField0_;
                    result.roomId_ = roomId_;
                    result.direction_ = direction_;
                    result.createdAt_ = createdAt_;
                    result.startedAt_ = startedAt_;
                    result.endAt_ = endAt_;
                    result.isConference_ = isConference_;
                    result.isVideoCall_ = isVideoCall_;
                    // Copy then read-only view, so later addParticipants calls on the builder
                    // leave this call unchanged.
                    result.participants_ = new LazyStringArrayList(participants_).getUnmodifiableView();
                    result.state_ = state_;
                    result.endOrFailReason_ = endOrFailReason_;
                    result.groupId_ = groupId_;
                    result.caller_ = caller_;
                    onBuilt();
                    return result;
                }

                public boolean hasRoomId() { return (bitField0_ & 0x00000001) != 0; }
                public String getRoomId() { return roomId_; }
                /**
                 * Sets bit 0; null throws before the state changes.
                 */
                public Builder setRoomId(String value) { roomId_ = Objects.requireNonNull(value); bitField0_ |= 0x00000001; onChanged(); return this; }
                public Builder clearRoomId() { roomId_ = ""; bitField0_ &= ~0x00000001; onChanged(); return this; }
                public ByteString getRoomIdBytes() { return ByteString.copyFromUtf8(roomId_); }
                public Builder setRoomIdBytes(ByteString value) { return setRoomId(value.toStringUtf8()); }

                public boolean hasDirection() { return (bitField0_ & 0x00000002) != 0; }
                public int getDirection() { return direction_; }
                /**
                 * Sets bit 1 (0x2) for any int.
                 */
                public Builder setDirection(int value) { direction_ = value; bitField0_ |= 0x00000002; onChanged(); return this; }
                public Builder clearDirection() { direction_ = 0; bitField0_ &= ~0x00000002; onChanged(); return this; }

                public boolean hasCreatedAt() { return (bitField0_ & 0x00000004) != 0; }
                public long getCreatedAt() { return createdAt_; }
                /**
                 * Sets bit 2 (0x4) for any long.
                 */
                public Builder setCreatedAt(long value) { createdAt_ = value; bitField0_ |= 0x00000004; onChanged(); return this; }
                public Builder clearCreatedAt() { createdAt_ = 0L; bitField0_ &= ~0x00000004; onChanged(); return this; }

                public boolean hasStartedAt() { return (bitField0_ & 0x00000008) != 0; }
                public long getStartedAt() { return startedAt_; }
                /**
                 * Sets bit 3 (0x8).
                 */
                public Builder setStartedAt(long value) { startedAt_ = value; bitField0_ |= 0x00000008; onChanged(); return this; }
                public Builder clearStartedAt() { startedAt_ = 0L; bitField0_ &= ~0x00000008; onChanged(); return this; }

                public boolean hasEndAt() { return (bitField0_ & 0x00000010) != 0; }
                public long getEndAt() { return endAt_; }
                /**
                 * Sets bit 4 (0x10); not checked against startedAt.
                 */
                public Builder setEndAt(long value) { endAt_ = value; bitField0_ |= 0x00000010; onChanged(); return this; }
                public Builder clearEndAt() { endAt_ = 0L; bitField0_ &= ~0x00000010; onChanged(); return this; }

                public boolean hasIsConference() { return (bitField0_ & 0x00000020) != 0; }
                public boolean getIsConference() { return isConference_; }
                /**
                 * Sets bit 5 (0x20).
                 */
                public Builder setIsConference(boolean value) { isConference_ = value; bitField0_ |= 0x00000020; onChanged(); return this; }
                public Builder clearIsConference() { isConference_ = false; bitField0_ &= ~0x00000020; onChanged(); return this; }

                public boolean hasIsVideoCall() { return (bitField0_ & 0x00000040) != 0; }
                public boolean getIsVideoCall() { return isVideoCall_; }
                /**
                 * Sets bit 6 (0x40).
                 */
                public Builder setIsVideoCall(boolean value) { isVideoCall_ = value; bitField0_ |= 0x00000040; onChanged(); return this; }
                public Builder clearIsVideoCall() { isVideoCall_ = false; bitField0_ &= ~0x00000040; onChanged(); return this; }

                /**
                 * Live read-only view until clearParticipants swaps the list.
                 */
                public ProtocolStringList getParticipantsList() { return participants_.getUnmodifiableView(); }
                public int getParticipantsCount() { return participants_.size(); }
                public String getParticipants(int index) { return participants_.get(index); }
                /**
                 * Replaces one participant; the index must exist.
                 */
                public Builder setParticipants(int index, String value) { participants_.set(index, Objects.requireNonNull(value)); onChanged(); return this; }
                /**
                 * Appends and keeps duplicates, so the count can exceed the number of distinct
                 * participants.
                 */
                public Builder addParticipants(String value) { participants_.add(Objects.requireNonNull(value)); onChanged(); return this; }
                public Builder addAllParticipants(Iterable<String> values) {
                    // Appends in order; a null element ends the loop after earlier appends.
                    for (String value : values) participants_.add(Objects.requireNonNull(value));
                    onChanged();
                    return this;
                }
                /**
                 * Fresh empty list; getParticipantsCount drops to 0.
                 */
                public Builder clearParticipants() { participants_ = new LazyStringArrayList(); onChanged(); return this; }

                public boolean hasState() { return (bitField0_ & 0x00000100) != 0; }
                public String getState() { return state_; }
                /**
                 * Sets bit 8 (0x100), the mask after the skipped 0x80.
                 */
                public Builder setState(String value) { state_ = Objects.requireNonNull(value); bitField0_ |= 0x00000100; onChanged(); return this; }
                public Builder clearState() { state_ = ""; bitField0_ &= ~0x00000100; onChanged(); return this; }
                public ByteString getStateBytes() { return ByteString.copyFromUtf8(state_); }
                public Builder setStateBytes(ByteString value) { return setState(value.toStringUtf8()); }

                public boolean hasEndOrFailReason() { return (bitField0_ & 0x00000200) != 0; }
                public String getEndOrFailReason() { return endOrFailReason_; }
                /**
                 * Sets bit 9 (0x200).
                 */
                public Builder setEndOrFailReason(String value) { endOrFailReason_ = Objects.requireNonNull(value); bitField0_ |= 0x00000200; onChanged(); return this; }
                public Builder clearEndOrFailReason() { endOrFailReason_ = ""; bitField0_ &= ~0x00000200; onChanged(); return this; }
                public ByteString getEndOrFailReasonBytes() { return ByteString.copyFromUtf8(endOrFailReason_); }
                public Builder setEndOrFailReasonBytes(ByteString value) { return setEndOrFailReason(value.toStringUtf8()); }

                public boolean hasGroupId() { return (bitField0_ & 0x00000400) != 0; }
                public String getGroupId() { return groupId_; }
                /**
                 * Sets bit 10 (0x400).
                 */
                public Builder setGroupId(String value) { groupId_ = Objects.requireNonNull(value); bitField0_ |= 0x00000400; onChanged(); return this; }
                public Builder clearGroupId() { groupId_ = ""; bitField0_ &= ~0x00000400; onChanged(); return this; }
                public ByteString getGroupIdBytes() { return ByteString.copyFromUtf8(groupId_); }
                public Builder setGroupIdBytes(ByteString value) { return setGroupId(value.toStringUtf8()); }

                public boolean hasCaller() { return (bitField0_ & 0x00000800) != 0; }
                public String getCaller() { return caller_; }
                /**
                 * Sets bit 11 (0x800); null throws before the state changes.
                 */
                public Builder setCaller(String value) { caller_ = Objects.requireNonNull(value); bitField0_ |= 0x00000800; onChanged(); return this; }
                public Builder clearCaller() { caller_ = ""; bitField0_ &= ~0x00000800; onChanged(); return this; }
                public ByteString getCallerBytes() { return ByteString.copyFromUtf8(caller_); }
                /**
                 * UTF-8 decode, then the same path as setCaller.
                 */
                public Builder setCallerBytes(ByteString value) { return setCaller(value.toStringUtf8()); }
            }
        }
    }
}
