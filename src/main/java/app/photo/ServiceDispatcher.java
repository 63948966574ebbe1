/*
 * Single class that serves as a Flutter method-call handler, a preview surface supplier, a
 * component factory, a value mapper, a view visitor, a Tink key parser, a failure listener and a
 * primitive maker. The int kind, fixed at construction, chooses the branch that apply, parseKey
 * and registerComponents take; the remaining callbacks behave the same for every instance.
 * parseKey turns a serialized proto key into a key object in a fixed order: check the type URL,
 * parse the proto bytes, require version 0, validate sizes, map the output prefix to a variant,
 * then assemble the key with the id requirement.
 */
package app.photo;

import aead.AesCtrHmacSettings;
import aead.AesEaxSettings;
import aead.AesGcmSettings;
import aead.AesGcmSivSettings;
import aead.ChaCha20Poly1305Keys;
import aead.HashTypes;
import aead.KeyVariant;
import aead.XChaCha20Poly1305Keys;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import app.camera.ParamsBuilder;
import app.camera.PendingSession;

import app.keyset.CaptureNode;
import app.keyset.PrimitiveMaker;
import app.keyset.SerializedKeyParser;

import camera.encoder.StringBuilderHelper;

import checks.ArrayChecks;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.solriza.planitlive.MainActivity;

import common.TaggedValue;
import common.VoidResults;

import components.ComponentCreator;
import components.ComponentLookup;
import components.QualifiedType;

import daead.AesSivSettings;
import daead.AesSivVariant;
import daead.AesSivVariantTable;

import encoders.PayloadEncoders;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import keyassembly.KeyAssembler;

import com.google.crypto.tink.proto.AesCtrHmacAeadKey;
import com.google.crypto.tink.proto.AesEaxKey;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.crypto.tink.proto.AesSivKey;
import com.google.crypto.tink.proto.ChaCha20Poly1305Key;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;

import kotlin.collections.CollectionsKt;

import mapping.ValueMapper;

import platforminfo.AgentStringPublisher;
import platforminfo.LibraryVersionEntry;
import platforminfo.VersionRegistrar;

import preview.PreviewSurfaceRequest;
import preview.SurfaceSupplier;

import prf.CmacPrf;

import reports.ReportPayload;

import secretdata.ByteSequences;

import sessions.SessionEvent;
import sessions.SessionEvents;

import tasks.FailureListener;

/**
 * Shared implementation of several callback interfaces; {@code kind} selects
 * the behaviour each call takes.
 */
public final class ServiceDispatcher implements MethodChannel.MethodCallHandler, SurfaceSupplier, ComponentCreator,
        ValueMapper, ViewUtils.ViewVisitor, SerializedKeyParser, FailureListener, PrimitiveMaker {

    /**
     * Selects the branch in apply, parseKey and registerComponents. An unmatched kind makes apply
     * return null, makes parseKey fall through to the AES-SIV parser and makes registerComponents
     * use the sessions registrar's default factory.
     */
    public final int kind;

    public ServiceDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public void configureSurface(PreviewSurfaceRequest oneof) {
        // The texture backs the preview surface; setting its default buffer size to the requested
        // resolution makes producers that do not choose a size write frames at exactly that width
        // and height.
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(oneof.resolution.getWidth(), oneof.resolution.getHeight());
        // Detaching leaves the texture without a GL context, so a consumer can attach it to its
        // own context later.
        texture.detachFromGLContext();
        Surface surface = new Surface(texture);
        // The request holds the surface until its result callback runs; only then are the surface
        // and the texture it wraps released, surface first, on the executor from ArrayChecks.
        oneof.attachSurface(surface, ArrayChecks.executor(), result -> {
            surface.release();
            texture.release();
        });
    }

    @Override
    public Object apply(Object input) {
        // Each case casts input to the type that kind expects, so an input of another type throws
        // ClassCastException before any encoding starts.
        switch (kind) {
            case 22: {
                // Session events are encoded to text with the shared session encoder and returned
                // as UTF-8 bytes, after a fixed debug line is logged.
                SessionEvent event = (SessionEvent) input;
                String string = SessionEvents.SESSION_EVENT_ENCODER.encode(event);
                Log.d("EventGDTLogger", "Session Event Type: SESSION_START");
                return string.getBytes(Charset.forName("UTF-8"));
            }
            case 1: {
                // Report payloads take the same path through the report encoder and its UTF-8
                // bytes, without any logging.
                ReportPayload payload = (ReportPayload) input;
                String message = PayloadEncoders.ENCODER.encode(payload);
                return message.getBytes(Charset.forName("UTF-8"));
            }
            case 6: {
                List items = (List) input;
                ArrayList list;
                if (items != null) {
                    // collectionSizeOrDefault returns the list's own size, because every List is a
                    // Collection, so the result list is presized to the input length; the fallback
                    // 10 is not used for a List.
                    list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                    Iterator iterator = items.iterator();
                    if (iterator.hasNext()) {
                        iterator.next();
                        // Mapping an element always fails here.
                        throw null;
                    }
                } else {
                    // A null input list maps to a null result, not to an empty list.
                    list = null;
                }
                return list;
            }
            case 8:
                // Returns the shared VoidResults.RESULT constant whatever the input is, including
                // null.
                return VoidResults.RESULT;
            default:
                // Any other kind maps every input to null.
                return null;
        }
    }

    @Override
    public Object createCmacPrimitive(Key key) throws GeneralSecurityException {
        // The PRF object is built first and returned only if StringBuilderHelper.isCompatible(1)
        // holds; otherwise the new object is dropped and a GeneralSecurityException naming FIPS
        // mode is thrown.
        CmacPrf result = new CmacPrf();
        if (!StringBuilderHelper.isCompatible(1)) {
            throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
        }
        return result;
    }

    @Override
    public void onFailure(Exception exception) {
    }

    @Override
    public Key parseKey(CaptureNode serialization) throws GeneralSecurityException {
        // The serialization's fields are read by cast: request holds the type URL, client the
        // proto bytes, task the output prefix type and callbacks the id requirement as an Integer.
        // Every branch throws instead of returning on bad input.
        switch (kind) {
            case 17: {
                // The type URL must match exactly; a mismatch throws IllegalArgumentException,
                // while every later check in each branch throws GeneralSecurityException or its
                // subclass.
                String typeUrl = "type.googleapis.com/google.crypto.tink.AesEaxKey";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesEaxParameters.parseParameters");
                }
                AesEaxKey aesEaxKey;
                try {
                    // Parsed with the empty extension registry, so no extensions are recognised;
                    // any protobuf parse error is rethrown as GeneralSecurityException with a
                    // fixed message.
                    aesEaxKey = AesEaxKey.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                }
                // Only version 0 is accepted; any other version number stops parsing before the
                // key bytes are looked at.
                if (aesEaxKey.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                // Starts as the no-prefix variant; the prefix switch below replaces it for every
                // accepted ordinal except 3.
                KeyVariant variant = KeyVariant.AES_EAX_NO_PREFIX;
                int keySize = aesEaxKey.getKeyValue().size();
                // AES keys must be 16, 24 or 32 bytes; for example a 20-byte key fails here,
                // before the IV size is read.
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw new InvalidAlgorithmParameterException(String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize));
                }
                int ivSize = aesEaxKey.getParams().getIvSize();
                // The EAX IV must be 12 or 16 bytes; the tag size is not read from the proto but
                // fixed at 16 in the settings below.
                if (ivSize != 12 && ivSize != 16) {
                    throw new GeneralSecurityException(
                            String.format(
                                    "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                                    ivSize));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                // Mapping by ordinal: 1 gives the TINK variant, 2 and 4 both give CRUNCHY, 3 keeps
                // NO_PREFIX, and any other ordinal, 0 included, throws with the proto enum number
                // in the message.
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = KeyVariant.AES_EAX_TINK;
                        break;
                    case 2:
                    case 4:
                        variant = KeyVariant.AES_EAX_CRUNCHY;
                        break;
                    case 3:
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // Example: a 32-byte key with a 16-byte IV and ordinal 1 gives settings (32, 16,
                // 16, AES_EAX_TINK).
                AesEaxSettings parameters = new AesEaxSettings(keySize, ivSize, 16, variant);
                KeyAssembler assembler = new KeyAssembler(23, false);
                // The assembler fields are cleared and then filled; toByteArray copies the proto's
                // key bytes into a new array before ByteSequences wraps them, so the key does not
                // share the proto's buffer.
                assembler.keyBytes = null;
                assembler.idRequirement = null;
                assembler.parameters = parameters;
                assembler.keyBytes = new TaggedValue(ByteSequences.copyFrom(aesEaxKey.getKeyValue().toByteArray()), 25);
                // The id requirement is passed on unchanged from the serialization and left to the
                // assembler to check against the variant.
                assembler.idRequirement = (Integer) serialization.callbacks;
                return assembler.buildAesEaxKey();
            }
            case 16: {
                String typeUrl = "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesCtrHmacAeadProtoSerialization.parseKey");
                }
                AesCtrHmacAeadKey aesCtrHmacKey;
                try {
                    aesCtrHmacKey = AesCtrHmacAeadKey.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesCtrHmacAeadKey failed");
                }
                if (aesCtrHmacKey.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                // The builder fields are cleared first and then filled one by one, each only after
                // its value passes its check.
                ParamsBuilder builder = new ParamsBuilder(9);
                builder.aesKeySizeBytes = null;
                builder.hmacKeySizeBytes = null;
                builder.tagSizeBytes = null;
                builder.hashType = null;
                KeyVariant variant = KeyVariant.AES_CTR_HMAC_NO_PREFIX;
                // The no-prefix variant is stored at once and stored again after the prefix
                // switch, which may replace it.
                builder.variant = variant;

                // The AES part of the key follows the same 16, 24 or 32 byte rule as the other AES
                // branches.
                int aesKeySize = aesCtrHmacKey.getAesCtrKey().getKeyValue().size();
                if (aesKeySize != 16 && aesKeySize != 24 && aesKeySize != 32) {
                    throw new InvalidAlgorithmParameterException(String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            aesKeySize));
                }
                builder.aesKeySizeBytes = aesKeySize;
                int hmacKeySize = aesCtrHmacKey.getHmacKey().getKeyValue().size();
                // The HMAC key has only a lower bound of 16 bytes: a 15-byte key fails here, a
                // 64-byte key passes.
                if (hmacKeySize < 16) {
                    throw new InvalidAlgorithmParameterException(String.format(
                            "Invalid key size in bytes %d; HMAC key must be at least 16 bytes",
                            hmacKeySize));
                }
                builder.hmacKeySizeBytes = hmacKeySize;
                int tagSize = aesCtrHmacKey.getHmacKey().getParams().getTagSize();
                // Tags shorter than 10 bytes are rejected; no upper bound is checked in this
                // branch.
                if (tagSize < 10) {
                    throw new GeneralSecurityException(String.format(
                            "Invalid tag size in bytes %d; must be at least 10 bytes",
                            tagSize));
                }
                builder.tagSizeBytes = tagSize;
                // The hash is read from the HMAC parameters and converted from its proto enum by
                // HashTypes.
                builder.hashType = HashTypes.toHashType(aesCtrHmacKey.getHmacKey().getParams().getHash());
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                // Same ordinal mapping as the EAX branch, onto the AES-CTR-HMAC variants.
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = KeyVariant.AES_CTR_HMAC_TINK;
                        break;
                    case 2:
                    case 4:
                        variant = KeyVariant.AES_CTR_HMAC_CRUNCHY;
                        break;
                    case 3:
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                builder.variant = variant;
                AesCtrHmacSettings parameters = builder.buildAesCtrHmacSettings();
                // The AES and HMAC key bytes are copied separately from their own sub-messages; of
                // the HMAC parameters only the tag size and hash were used.
                PendingSession keyBuilder = new PendingSession(14, false);
                keyBuilder.aesKeyBytes = null;
                keyBuilder.hmacKeyBytes = null;
                keyBuilder.idRequirement = null;
                keyBuilder.parameters = parameters;
                keyBuilder.aesKeyBytes = new TaggedValue(
                        ByteSequences.copyFrom(aesCtrHmacKey.getAesCtrKey().getKeyValue().toByteArray()), 25);
                keyBuilder.hmacKeyBytes = new TaggedValue(
                        ByteSequences.copyFrom(aesCtrHmacKey.getHmacKey().getKeyValue().toByteArray()), 25);
                // Example: a 16-byte AES key, 32-byte HMAC key, 16-byte tag and ordinal 3 build a
                // NO_PREFIX key whose settings hold 16, 32 and 16.
                keyBuilder.idRequirement = (Integer) serialization.callbacks;
                return keyBuilder.buildAesCtrHmacKey();
            }
            case 18: {
                String typeUrl = "type.googleapis.com/google.crypto.tink.AesGcmKey";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                AesGcmKey aesGcmKey;
                try {
                    aesGcmKey = AesGcmKey.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
                if (aesGcmKey.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                // GCM takes the same 16, 24 or 32 byte AES keys as EAX.
                KeyVariant variant = KeyVariant.AES_GCM_NO_PREFIX;
                int keySize = aesGcmKey.getKeyValue().size();
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw new InvalidAlgorithmParameterException(String.format(
                            "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                            keySize));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                // Same ordinal mapping as the EAX branch, onto the AES-GCM variants.
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = KeyVariant.AES_GCM_TINK;
                        break;
                    case 2:
                    case 4:
                        variant = KeyVariant.AES_GCM_CRUNCHY;
                        break;
                    case 3:
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // IV size 12 and tag size 16 are fixed here; unlike EAX, no IV size is read from
                // the proto. Example: a 16-byte key with ordinal 3 gives (16, 12, 16,
                // AES_GCM_NO_PREFIX).
                AesGcmSettings parameters = new AesGcmSettings(keySize, 12, 16, variant);
                KeyAssembler assembler = new KeyAssembler(24, false);
                assembler.keyBytes = null;
                assembler.idRequirement = null;
                assembler.parameters = parameters;
                assembler.keyBytes = new TaggedValue(ByteSequences.copyFrom(aesGcmKey.getKeyValue().toByteArray()), 25);
                assembler.idRequirement = (Integer) serialization.callbacks;
                return assembler.buildAesGcmKey();
            }
            case 19: {
                String typeUrl = "type.googleapis.com/google.crypto.tink.AesGcmSivKey";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                AesGcmSivKey aesGcmSivKey;
                try {
                    aesGcmSivKey = AesGcmSivKey.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
                if (aesGcmSivKey.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                KeyVariant variant = KeyVariant.AES_GCM_SIV_NO_PREFIX;
                int keySize = aesGcmSivKey.getKeyValue().size();
                // GCM-SIV allows only 16 or 32 bytes, so a 24-byte key that the GCM branch accepts
                // is rejected here.
                if (keySize != 16 && keySize != 32) {
                    throw new InvalidAlgorithmParameterException(String.format(
                            "Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                            keySize));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                // Same ordinal mapping as the EAX branch, onto the AES-GCM-SIV variants.
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = KeyVariant.AES_GCM_SIV_TINK;
                        break;
                    case 2:
                    case 4:
                        variant = KeyVariant.AES_GCM_SIV_CRUNCHY;
                        break;
                    case 3:
                        break;
                    default:
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // These settings hold only the key size and the variant, with no IV or tag size.
                AesGcmSivSettings parameters = new AesGcmSivSettings(keySize, variant);
                KeyAssembler assembler = new KeyAssembler(25, false);
                assembler.keyBytes = null;
                assembler.idRequirement = null;
                assembler.parameters = parameters;
                assembler.keyBytes = new TaggedValue(ByteSequences.copyFrom(aesGcmSivKey.getKeyValue().toByteArray()), 25);
                assembler.idRequirement = (Integer) serialization.callbacks;
                return assembler.buildAesGcmSivKey();
            }
            case 20: {
                String typeUrl = "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                ChaCha20Poly1305Key chaCha20Poly1305Key;
                try {
                    chaCha20Poly1305Key = ChaCha20Poly1305Key.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
                if (chaCha20Poly1305Key.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                // Unlike the AES branches, the variant has no default, so every accepted ordinal
                // sets it explicitly; ordinal 3 picks the no-prefix variant.
                KeyVariant variant;
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = KeyVariant.CHACHA_TINK;
                        break;
                    case 2:
                    case 4:
                        variant = KeyVariant.CHACHA_CRUNCHY;
                        break;
                    case 3:
                        variant = KeyVariant.CHACHA_NO_PREFIX;
                        break;
                    default:
                        throw new GeneralSecurityException(
                                "Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // No settings object is built here: the variant, the copied key bytes and the id
                // requirement go straight to ChaCha20Poly1305Keys.create.
                return ChaCha20Poly1305Keys.create(
                        variant,
                        new TaggedValue(ByteSequences.copyFrom(chaCha20Poly1305Key.getKeyValue().toByteArray()), 25),
                        (Integer) serialization.callbacks);
            }
            case 21: {
                String typeUrl = "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException(
                            "Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                // Follows the ChaCha20-Poly1305 branch step for step, with the XChaCha type URL,
                // proto message and variants.
                XChaCha20Poly1305Key xChaCha20Poly1305Key;
                try {
                    xChaCha20Poly1305Key = XChaCha20Poly1305Key.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
                if (xChaCha20Poly1305Key.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                KeyVariant variant;
                switch (prefixType.ordinal()) {
                    case 1:
                        variant = KeyVariant.XCHACHA_TINK;
                        break;
                    case 2:
                    case 4:
                        variant = KeyVariant.XCHACHA_CRUNCHY;
                        break;
                    case 3:
                        variant = KeyVariant.XCHACHA_NO_PREFIX;
                        break;
                    default:
                        throw new GeneralSecurityException(
                                "Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                // As in the ChaCha branch, the variant, copied key bytes and id requirement go
                // straight to the create call.
                return XChaCha20Poly1305Keys.create(
                        variant,
                        new TaggedValue(ByteSequences.copyFrom(xChaCha20Poly1305Key.getKeyValue().toByteArray()), 25),
                        (Integer) serialization.callbacks);
            }
            // Every kind not matched above parses its input as an AES-SIV key.
            default: {
                String typeUrl = "type.googleapis.com/google.crypto.tink.AesSivKey";
                if (!((String) serialization.request).equals(typeUrl)) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters");
                }
                AesSivKey aesSivKey;
                try {
                    aesSivKey = AesSivKey.parseFrom((ByteString) serialization.client,
                            ExtensionRegistryLite.getEmptyRegistry());
                } catch (InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesSivKey failed");
                }
                if (aesSivKey.getVersion() != 0) {
                    throw new GeneralSecurityException("Only version 0 keys are accepted");
                }
                int keySize = aesSivKey.getKeyValue().size();
                // AES-SIV keys must be 32, 48 or 64 bytes, so a 16-byte key that the other AES
                // branches take fails here.
                if (keySize != 32 && keySize != 48 && keySize != 64) {
                    throw new InvalidAlgorithmParameterException(String.format(
                            "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                            keySize));
                }
                OutputPrefixType prefixType = (OutputPrefixType) serialization.task;
                // Here the variant comes from a table keyed by the prefix type itself, not from a
                // switch on ordinals; a prefix missing from the table and one mapped to null throw
                // with different messages.
                Map variants = AesSivVariantTable.BY_OUTPUT_PREFIX;
                if (!variants.containsKey(prefixType)) {
                    throw new GeneralSecurityException(
                            "Unable to parse OutputPrefixType: " + prefixType.getNumber());
                }
                AesSivVariant variant = (AesSivVariant) variants.get(prefixType);
                if (variant == null) {
                    throw new GeneralSecurityException("Variant is not set");
                }
                // Example: a 64-byte key whose prefix type maps to a variant gives settings (64,
                // that variant).
                AesSivSettings parameters = new AesSivSettings(keySize, variant);
                KeyAssembler assembler = new KeyAssembler(27, false);
                assembler.keyBytes = null;
                assembler.idRequirement = null;
                assembler.parameters = parameters;
                assembler.keyBytes = new TaggedValue(ByteSequences.copyFrom(aesSivKey.getKeyValue().toByteArray()), 25);
                assembler.idRequirement = (Integer) serialization.callbacks;
                return assembler.buildAesSivKey();
            }
        }
    }

    @Override
    public Object registerComponents(ComponentLookup container) {
        // Returns the component the container asks for by kind: 3, 4 and 5 use the transport
        // registrar's factories, 12 the installations registrar, 15 builds an agent string
        // publisher, and 23 or any other kind uses the sessions registrar.
        switch (kind) {
            case 3:
                return TransportRegistrar.c(container);
            case 4:
                return TransportRegistrar.b(container);
            case 5:
                return TransportRegistrar.a(container);
            case 12:
                return FirebaseInstallationsRegistrar.a(container);
            case 15: {
                // Collects every LibraryVersionEntry the container holds under that qualified
                // type.
                Set set = container.allOf(QualifiedType.of(LibraryVersionEntry.class));
                VersionRegistrar registrar = VersionRegistrar.shared;
                // The shared registrar is created lazily: the first check skips the lock once it
                // exists, and the second check under the class lock stops two threads that both
                // saw null from each creating one.
                if (registrar == null) {
                    synchronized (VersionRegistrar.class) {
                        registrar = VersionRegistrar.shared;
                        if (registrar == null) {
                            registrar = new VersionRegistrar(0);
                            VersionRegistrar.shared = registrar;
                        }
                    }
                }
                // The publisher gets the collected version entries together with the one shared
                // registrar.
                return new AgentStringPublisher(set, registrar);
            }
            case 23:
                return FirebaseSessionsRegistrar.b(container);
            default:
                return FirebaseSessionsRegistrar.a(container);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Reading the field makes sure MainActivity is initialized.
        int ignored = MainActivity.NONE;
        // Only the hardwareId method is answered, with a fixed value; every other method name,
        // null included, is reported as not implemented.
        if ("hardwareId".equals(call.method)) {
            result.success("");
            return;
        }
        result.notImplemented();
    }

    @Override
    public boolean run(View view) {
        // As a view visitor, returns true only for a view that holds focus at the moment it is
        // visited.
        return view.hasFocus();
    }

    /** The first argument is not kept. */
    public ServiceDispatcher(Object source, int kind) {
        // Only kind is stored, so this instance behaves like one built with the one-argument
        // constructor and the same kind.
        this.kind = kind;
    }
}
