/*
 * Builds the Gson instance used for the push notification models, combining polymorphic type
 * selection with date adapters. The static builder registers one GsonFire type selector per base
 * model class. Each selector reads a discriminator field from the incoming JSON object,
 * upper-cases it and maps it to a concrete subclass, failing with IllegalArgumentException when
 * the field is absent or the name is unknown. The constructor takes that builder, adds adapters
 * for java.util.Date and java.sql.Date, and keeps the resulting Gson, which getGson hands out. The
 * two adapters write dates as text and read them back, turning JSON null into null.
 */
package com.pelvaro.pushnotifications;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import com.pelvaro.sfpn.model.ApprovalStepCompleted;
import com.pelvaro.sfpn.model.CustomWorkflowInstance;
import com.pelvaro.sfpn.model.CustomWorkflowNotification;
import com.pelvaro.sfpn.model.CustomWorkflowTemplate;
import com.pelvaro.sfpn.model.DocumentExecuted;
import com.pelvaro.sfpn.model.ItemShared;
import com.pelvaro.sfpn.model.Notification;
import com.pelvaro.sfpn.model.ODataObject;
import com.pelvaro.sfpn.model.ODataType;
import com.pelvaro.sfpn.model.RegisteredUser;
import com.pelvaro.sfpn.model.Registration;
import com.pelvaro.sfpn.model.ReminderForSignatureRequested;
import com.pelvaro.sfpn.model.RequestedFileUploaded;
import com.pelvaro.sfpn.model.RightSignatureDocument;
import com.pelvaro.sfpn.model.RightSignatureNotification;
import com.pelvaro.sfpn.model.ShareFileNotification;
import com.pelvaro.sfpn.model.ShareFileShareNotification;
import com.pelvaro.sfpn.model.SignatureCompleted;
import com.pelvaro.sfpn.model.SignatureRequested;
import com.pelvaro.sfpn.model.TemplateWithFormPublished;
import com.pelvaro.sfpn.model.WorkflowChangeRequested;
import com.pelvaro.sfpn.model.WorkflowCompleted;
import com.pelvaro.sfpn.model.WorkflowInitiated;
import com.pelvaro.sfpn.model.WorkflowInstance;
import com.pelvaro.sfpn.model.WorkflowNotification;
import com.pelvaro.sfpn.model.WorkflowRejected;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson provider class.
 * Provides discriminators support.
 * Provides date formats support.
 */
public class GsonProvider {
    /**
     * Adapter instances are created once per provider and registered on the single Gson built in
     * the constructor, so every conversion through getGson shares them.
     */
    private GsonProvider.UtilDateAdapter dateAdapter;
    private GsonProvider.SqlDateAdapter sqlDateAdapter;
    private Gson gson;

    public GsonProvider() {
        dateAdapter = new GsonProvider.UtilDateAdapter();
        sqlDateAdapter = new GsonProvider.SqlDateAdapter();

        // The date adapters are added after the type selectors, on the builder returned by
        // createGsonBuilder, so a caller using createGsonBuilder directly gets the polymorphic
        // handling without these date adapters.
        gson = createGsonBuilder()
                .registerTypeAdapter(java.util.Date.class, dateAdapter)
                .registerTypeAdapter(java.sql.Date.class, sqlDateAdapter)
                .create();
    }

    /**
     * Each registerTypeSelector call binds a base class to an anonymous selector that GsonFire
     * consults when deserializing that class; the selector returns the concrete class to build.
     * The lookup map is rebuilt on every call and its keys are upper-cased, so matching ignores
     * case: a discriminator value of "workflowCompleted" becomes "WORKFLOWCOMPLETED" and resolves
     * to WorkflowCompleted.class under the WorkflowInstance selector. Each map also lists its own
     * base class, so a discriminator naming the base type resolves to the base type itself.
     */
    public static GsonBuilder createGsonBuilder() {
        return new GsonFireBuilder()
                .registerTypeSelector(ODataType.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("Notification".toUpperCase(), Notification.class);
                        nameToClassMap.put("ODataObject".toUpperCase(), ODataObject.class);
                        nameToClassMap.put("RegisteredUser".toUpperCase(), RegisteredUser.class);
                        nameToClassMap.put("Registration".toUpperCase(), Registration.class);
                        nameToClassMap.put("ODataType".toUpperCase(), ODataType.class);
                        // Only this selector reads its discriminator from the "odata.type" field
                        // of the element.
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, "odata.type"));
                    }
                })
                .registerTypeSelector(Notification.class, new TypeSelector() {
                    // The remaining selectors follow the same pattern one level further down, for
                    // example WorkflowNotification can pick WorkflowInstance, and WorkflowInstance
                    // picks among its four event subclasses.
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("CustomWorkflowNotification".toUpperCase(), CustomWorkflowNotification.class);
                        nameToClassMap.put("RightSignatureNotification".toUpperCase(), RightSignatureNotification.class);
                        nameToClassMap.put("ShareFileNotification".toUpperCase(), ShareFileNotification.class);
                        nameToClassMap.put("WorkflowNotification".toUpperCase(), WorkflowNotification.class);
                        nameToClassMap.put("Notification".toUpperCase(), Notification.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(CustomWorkflowNotification.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("CustomWorkflowInstance".toUpperCase(), CustomWorkflowInstance.class);
                        nameToClassMap.put("CustomWorkflowTemplate".toUpperCase(), CustomWorkflowTemplate.class);
                        nameToClassMap.put("CustomWorkflowNotification".toUpperCase(), CustomWorkflowNotification.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(RightSignatureNotification.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("RightSignatureDocument".toUpperCase(), RightSignatureDocument.class);
                        nameToClassMap.put("RightSignatureNotification".toUpperCase(), RightSignatureNotification.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(ShareFileNotification.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("ShareFileShareNotification".toUpperCase(), ShareFileShareNotification.class);
                        nameToClassMap.put("ShareFileNotification".toUpperCase(), ShareFileNotification.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(WorkflowNotification.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("WorkflowInstance".toUpperCase(), WorkflowInstance.class);
                        nameToClassMap.put("WorkflowNotification".toUpperCase(), WorkflowNotification.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(CustomWorkflowInstance.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("ApprovalStepCompleted".toUpperCase(), ApprovalStepCompleted.class);
                        nameToClassMap.put("CustomWorkflowInstance".toUpperCase(), CustomWorkflowInstance.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(RightSignatureDocument.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("DocumentExecuted".toUpperCase(), DocumentExecuted.class);
                        nameToClassMap.put("SignatureCompleted".toUpperCase(), SignatureCompleted.class);
                        nameToClassMap.put("SignatureRequested".toUpperCase(), SignatureRequested.class);
                        nameToClassMap.put("RightSignatureDocument".toUpperCase(), RightSignatureDocument.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(ShareFileShareNotification.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("ItemShared".toUpperCase(), ItemShared.class);
                        nameToClassMap.put("RequestedFileUploaded".toUpperCase(), RequestedFileUploaded.class);
                        nameToClassMap.put("ShareFileShareNotification".toUpperCase(), ShareFileShareNotification.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(CustomWorkflowTemplate.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("TemplateWithFormPublished".toUpperCase(), TemplateWithFormPublished.class);
                        nameToClassMap.put("CustomWorkflowTemplate".toUpperCase(), CustomWorkflowTemplate.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(WorkflowInstance.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("WorkflowChangeRequested".toUpperCase(), WorkflowChangeRequested.class);
                        nameToClassMap.put("WorkflowCompleted".toUpperCase(), WorkflowCompleted.class);
                        nameToClassMap.put("WorkflowInitiated".toUpperCase(), WorkflowInitiated.class);
                        nameToClassMap.put("WorkflowRejected".toUpperCase(), WorkflowRejected.class);
                        nameToClassMap.put("WorkflowInstance".toUpperCase(), WorkflowInstance.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .registerTypeSelector(SignatureRequested.class, new TypeSelector() {
                    public Class getClassForElement(JsonElement element) {
                        Map<String, Class> nameToClassMap = new HashMap<String, Class>();
                        nameToClassMap.put("ReminderForSignatureRequested".toUpperCase(), ReminderForSignatureRequested.class);
                        nameToClassMap.put("SignatureRequested".toUpperCase(), SignatureRequested.class);
                        return resolveModelClass(nameToClassMap, getDiscriminator(element, ""));
                    }
                })
                .createGsonBuilder();
    }

    /**
     * Reads the named field from the top level of the element, which must be a JSON object, and
     * returns its value as a string; a missing field is reported as IllegalArgumentException
     * naming the field, so deserialization of that element fails.
     */
    private static String getDiscriminator(JsonElement element, String discriminatorName) {
        JsonElement discriminatorElement = element.getAsJsonObject().get(discriminatorName);
        if (discriminatorElement == null)
            throw new IllegalArgumentException("missing discriminator field: <" + discriminatorName + ">");
        return discriminatorElement.getAsString();
    }

    /**
     * Looks up the upper-cased name in a map whose keys were stored upper-cased, so the match is
     * case-insensitive; a name with no entry raises IllegalArgumentException carrying the original
     * name, not the upper-cased one.
     */
    @SuppressWarnings("rawtypes")
    private static Class resolveModelClass(Map nameToClassMap, String name) {
        Class modelClass = (Class) nameToClassMap.get(name.toUpperCase());
        if(modelClass == null)
            throw new IllegalArgumentException("cannot determine model class of name: <" + name + ">");
        return modelClass;
    }

    /**
     * Returns the same Gson on every call; it is built once in the constructor with the selectors
     * and both date adapters.
     */
    public Gson getGson() {
        return gson;
    }



    /**
     * Converts java.util.Date to and from JSON strings; read and write only delegate to readDate
     * and writeDate.
     */
    public static class UtilDateAdapter extends TypeAdapter<java.util.Date> {
        /**
         * When set, this format is used for both writing and parsing; while it is null, ISO 8601
         * is used in both directions.
         */
        private DateFormat dateFormat;

        @Override public java.util.Date read(JsonReader reader) throws IOException {
            return readDate(reader);
        }

        @Override public void write(JsonWriter writer, java.util.Date date) throws IOException {
            writeDate(writer, date);
        }

        public void writeDate(JsonWriter writer, java.util.Date date) throws IOException {
            // A null date is written as JSON null so readDate's NULL branch reads it back as null.
            if (date == null) {
                writer.nullValue();
                return;
            }

            String value;
            if (dateFormat != null) {
                value = dateFormat.format(date);
            } else {
                // The true argument includes milliseconds, giving text of the form
                // yyyy-MM-ddTHH:mm:ss.SSSZ in UTC.
                value = ISO8601Utils.format(date, true);
            }
            writer.value(value);
        }

        public java.util.Date readDate(JsonReader reader) throws IOException {
            try {
                // peek checks the next token without consuming it; a JSON null must be consumed
                // with nextNull so the reader advances past it.
                switch (reader.peek()) {
                    case NULL:
                        reader.nextNull();
                        return null;
                    default:
                        // Any non-null token is read with nextString, so a JSON number is taken as
                        // text and then parsed as a date.
                        String s = reader.nextString();
                        try {
                            // Malformed text is reported as ParseException, which is rewrapped as
                            // JsonParseException so callers see one Gson exception type.
                            return  (dateFormat != null ? dateFormat.parse(s) : ISO8601Utils.parse(s, new ParsePosition(0)));
                        } catch (ParseException e) {
                            throw new JsonParseException(e);
                        }
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException raised anywhere in the read is also converted to
                // JsonParseException.
                throw new JsonParseException(e);
            }
        }
    }

    /**
     * Same scheme as UtilDateAdapter for java.sql.Date, with two differences: without a format it
     * writes the date's own toString form (yyyy-mm-dd, no time), and it does not convert
     * IllegalArgumentException.
     */
    public static class SqlDateAdapter extends TypeAdapter<Date> {
        private DateFormat dateFormat;

        public SqlDateAdapter() {
        }

        @Override public Date read(JsonReader reader) throws IOException {
            return readDate(reader);
        }

        @Override public void write(JsonWriter writer, Date date) throws IOException {
            writeDate(writer, date);
        }

        /**
         * A null date becomes JSON null, matching the NULL branch in readDate.
         */
        public void writeDate(JsonWriter writer, Date date) throws IOException {
            if (date == null) {
                writer.nullValue();
                return;
            }

            String value;
            if (dateFormat != null) {
                value = dateFormat.format(date);
            } else {
                value = date.toString();
            }
            writer.value(value);
        }

        public Date readDate(JsonReader reader) throws IOException {
            switch (reader.peek()) {
                case NULL:
                    reader.nextNull();
                    return null;
                default:
                    String s = reader.nextString();
                    try {
                        // Both parse paths yield a java.util.Date, so its epoch milliseconds are
                        // copied into a new java.sql.Date; a ParseException becomes
                        // JsonParseException.
                        return (dateFormat != null ? new Date(dateFormat.parse(s).getTime()) : new Date(ISO8601Utils.parse(s, new ParsePosition(0)).getTime()));
                    } catch (ParseException e) {
                        throw new JsonParseException(e);
                    }
            }
        }
    }
}
