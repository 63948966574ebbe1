/*
 * Checks that a key filter's entries can be listed and that its primary key is among them. Each
 * stored key becomes an entry with a mapped status, a shortened type URL and the name of its
 * output prefix. The primary id is then searched for in those entries, and any failure surfaces as
 * IllegalStateException.
 */
package app.keyset;

import codec.Converter;

import entries.KeyFilter;

import keystore.KeyStatus;
import keystore.StoredKey;

import monitoring.Annotations;
import monitoring.KeyEntry;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public abstract class KeysetValidator {
    public static final Converter CONVERTER = new Converter(28);

    public static void validate(KeyFilter keyFilter) {
        ArrayList arrayList = new ArrayList();
        Annotations annotations = Annotations.EMPTY;
        for (Object keys : ((ConcurrentMap) keyFilter.entriesById).values()) {
            for (StoredKey storedKey : (List<StoredKey>) keys) {
                KeyStatus status = KeyStatus.DESTROYED;
                // Ordinals 1, 2 and 3 map to enabled, disabled and destroyed; any other ordinal,
                // including 0, throws.
                int ordinal = storedKey.status.ordinal();
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw new IllegalStateException("Unknown key status");
                        }
                    } else {
                        status = KeyStatus.DISABLED;
                    }
                } else {
                    status = KeyStatus.ENABLED;
                }
                int keyId = storedKey.keyId;
                String typeUrl = storedKey.typeUrl;
                // The removed prefix is exactly 34 characters long, so a URL ending in
                // google.crypto.tink.AesGcmKey keeps tink.AesGcmKey.
                if (typeUrl.startsWith("type.googleapis.com/google.crypto.")) {
                    typeUrl = typeUrl.substring(34);
                }
                arrayList.add(new KeyEntry(status, keyId, typeUrl, storedKey.outputPrefix.name()));
            }
        }
        StoredKey primary = (StoredKey) keyFilter.primary;
        // A null primary skips the search. Otherwise a linear scan throws if no entry has the
        // primary's id, and the catch rethrows that as IllegalStateException.
        Integer primaryId = primary != null ? Integer.valueOf(primary.keyId) : null;
        try {
            if (primaryId != null) {
                int intValue = primaryId;
                int size = arrayList.size();
                int i = 0;
                Object entry;
                do {
                    if (i >= size) {
                        throw new GeneralSecurityException("primary key ID is not present in entries");
                    }
                    entry = arrayList.get(i);
                    i++;
                } while (((KeyEntry) entry).keyId != intValue);
            }
            Collections.unmodifiableList(arrayList);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
