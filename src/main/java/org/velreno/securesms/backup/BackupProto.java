package org.velreno.securesms.backup;

import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Holds the backup schema's file descriptor and, for each nested message, its descriptor and the
 * reflection table the protobuf runtime uses to bind fields to accessor methods. All members are
 * static.
 */
public final class BackupProto {

    public static Descriptors.FileDescriptor descriptor;

    static {
        // This is a serialized file descriptor carried as escaped text, with each char holding one
        // byte. It is split into chunks only to keep source lines short, and the chunks are joined
        // in order. Length prefixes are embedded throughout, so a hand edit of one piece is likely
        // to make the build below throw at class load. Change it only together with the descriptor
        // indexes and name lists that follow.
        String[] descriptorData = {
                "\n\020UlakBackup.proto\022\006signal\"\326\032\n\006Backup\032\253\005\n\007M" +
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
                        "s\030\002 \001(\t\022\027\n\017submitTimestamp\030\003 \001(\004\032\335\001\n\005Fram" +
                        "e\022%\n\006header\030\001 \001(\0132\025.signal.Backup.Header" +
                        "\022\'\n\007message\030\002 \001(\0132\026.signal.Backup.Messag" +
                        "e\022\'\n\007account\030\003 \001(\0132\026.signal.Backup.Accoun" +
                        "t\022%\n\006thread\030\004 \001(\0132\025.signal.Backup.Thread" +
                        "\022\'\n\007keypair\030\005 \001(\0132\026.signal.Backup.KeyPair" +
                        "\022\013\n\003end\030\006 \001(\010B(\n\031org.ulaq.securesms.backu" +
                        "pB\013BackupProto"
        };
        // The empty dependency array means every type the schema refers to must be declared in
        // this same file. A reference to a type from another file would need that file's
        // descriptor listed here, or the build throws at class load. The result goes into the
        // static field so all message classes share one descriptor instance.
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{});
    }

    /**
     * The descriptor fields below are derived from this value once, during class initialization. A
     * later reassignment of the static field would not update them.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Java runs static initializers in textual order, so these fields must stay below the static
     * block. If they were moved above it, getDescriptor() would still return null and the chained
     * calls would throw during class initialization. Index 0 of the file's message types is the
     * outer Backup message, and every descriptor below is taken from it.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_descriptor =
            getDescriptor().getMessageTypes().get(0);
    /**
     * The empty name list matches a message with no fields of its own. Backup only groups the
     * nested types below.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_descriptor,
                    new String[]{});
    /**
     * getNestedTypes() indexes follow the order the nested messages are declared, running from
     * Message at 0 to Frame at 18. Inserting or moving a nested message shifts every later index,
     * so all of these must be renumbered together.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Message_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(0);
    /**
     * Each name list pairs by position with its descriptor's fields, in declaration order. The
     * runtime turns each name into accessor method names on the message and builder classes, for
     * example "Flag" gives getFlag and setFlag. Adding, removing or reordering a field means
     * changing this list at the same position, or reflection binds the wrong accessor or fails.
     * Repeated fields such as ContactInfo and DangerousUrls resolve to list-style accessors, for
     * example getContactInfoList and getContactInfoCount.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Message_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Message_descriptor,
                    new String[]{"Flag", "Thread", "Address", "Body", "Date", "DateReceived", "Type", "ExpiresIn", "ExpireStarted", "Attachment", "OutgoingMessage", "Quote", "Location", "ContactInfo", "IsEditMessage", "IsFormattedText", "PollMessage", "IsPinned", "IsEmergency", "DangerousUrls", "ExamMessage"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_OutgoingMessage_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(1);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_OutgoingMessage_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_OutgoingMessage_descriptor,
                    new String[]{"DeliveredNumbers", "ReadNumbers", "UndeliveredNumbers", "OtherNumbers"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_ReadReceipt_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(2);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_ReadReceipt_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_ReadReceipt_descriptor,
                    new String[]{"SenderId", "Timestamp"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Attachment_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(3);
    /**
     * Thirteen names for thirteen fields; the count must equal the descriptor's field count, or
     * binding the accessors fails.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Attachment_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Attachment_descriptor,
                    new String[]{"Id", "ContentType", "Key", "Size", "Thumbnail", "FileName", "Flags", "Width", "Height", "Duration", "TotalChunkNumber", "FileServerUrl", "Token"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Account_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(4);
    /**
     * "Lastname" here and "LastName" in ContactInfo differ in case. Each must match its own
     * class's accessors, so the two cannot be made alike without renaming the underlying field.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Account_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Account_descriptor,
                    new String[]{"Name", "Lastname", "Signature", "AuthToken", "SignalingKey"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Quote_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(5);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Quote_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Quote_descriptor,
                    new String[]{"Timestamp", "AuthorId", "Body", "ThumbnailData", "ContentType", "AttachmentId", "SourceFileName", "Location", "ContactInfo", "AttachmentKey", "IsFormattedText", "OriginalMessageGroupId", "OriginalMessagePollUuid", "DangerousUrls", "OriginalMessageExamUuid"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Thread_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(6);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Thread_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Thread_descriptor,
                    new String[]{"Address", "Date", "Group", "ExpireTimer"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_GroupContext_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(7);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_GroupContext_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_GroupContext_descriptor,
                    new String[]{"Id", "Members", "Avatar", "Admins", "Title", "IsV2", "GroupSenderKey", "HistoryCount", "IsChannel", "IsRestricted", "GroupPermission", "AdminsPermissions"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Permission_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(8);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Permission_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Permission_descriptor,
                    new String[]{"Number", "EditSettings", "SendMessage", "AddMember", "CanManageAdmins"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_KeyPair_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(9);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_KeyPair_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_KeyPair_descriptor,
                    new String[]{"PublicKey", "PrivKey"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Header_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(10);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Header_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Header_descriptor,
                    new String[]{"Iv", "Salt"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_ContactInfo_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(11);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_ContactInfo_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_ContactInfo_descriptor,
                    new String[]{"FirstName", "LastName", "PhoneNumbers"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Location_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(12);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Location_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Location_descriptor,
                    new String[]{"Latitude", "Longitude"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Poll_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(13);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Poll_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Poll_descriptor,
                    new String[]{"Uuid", "Address", "Question", "Options", "IsMultiselect", "HistoryCount", "IsTask", "AssignedAddresses", "DueDate", "TaskDescription", "Onlyone"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_PollOption_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(14);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_PollOption_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_PollOption_descriptor,
                    new String[]{"Index", "Option", "Progress", "Selected", "OptionDetails"});
    /**
     * Every descriptor here is taken from the Backup descriptor, so all of these types are direct
     * children of Backup. PollOptionDetail sits at index 15 beside Poll and PollOption, not inside
     * them. A type nested one level deeper would have to be fetched through its parent's
     * getNestedTypes() instead.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_PollOptionDetail_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(15);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_PollOptionDetail_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_PollOptionDetail_descriptor,
                    new String[]{"Address", "Timestamp"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_Exam_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(16);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Exam_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Exam_descriptor,
                    new String[]{"Uuid", "Address", "IsChannel", "Content", "DueDate", "Status", "Timestamp", "IsCreator", "LocalAnswers", "Submitted", "Version", "Submissions"});
    public static final Descriptors.Descriptor internal_static_signal_Backup_ExamSubmission_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(17);
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_ExamSubmission_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_ExamSubmission_descriptor,
                    new String[]{"SubmitterAddress", "Answers", "SubmitTimestamp"});
    /**
     * Frame is the last nested type. A new nested type appended after it takes index 19 and leaves
     * this index unchanged; one inserted earlier moves Frame to 19.
     */
    public static final Descriptors.Descriptor internal_static_signal_Backup_Frame_descriptor =
            internal_static_signal_Backup_descriptor.getNestedTypes().get(18);
    /**
     * Each name must match the accessor methods on the Frame classes letter for letter. "Keypair"
     * looks up getKeypair, not getKeyPair, even though the nested type is named KeyPair.
     */
    public static final GeneratedMessageV3.FieldAccessorTable internal_static_signal_Backup_Frame_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_signal_Backup_Frame_descriptor,
                    new String[]{"Header", "Message", "Account", "Thread", "Keypair", "End"});
}
