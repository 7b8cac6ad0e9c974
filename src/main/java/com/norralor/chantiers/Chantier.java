/*
 * Holds one construction commission between a client and a builder, and converts it to and from a
 * Gson JsonObject with French keys. The constructor sets updatedAt equal to createdAt, and
 * setStatus stamps updatedAt with the current time on each status change. fromJson accepts partial
 * records: a missing majLe falls back to creeLe, and a missing or unknown statut becomes ANNULE.
 * Absent note or flag keys leave null and false.
 */
package com.norralor.chantiers;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Un chantier = une commission de construction (ex. Taverne) entre un client et un builder.
 */
public class Chantier {
    public final int id;
    public final String type;
    public final UUID clientId;
    public final String clientName;
    public final UUID builderId;
    public final String builderName;
    public final long createdAt;
    /**
     * New chantiers start as PROPOSE. Assigning status directly, as fromJson does, skips the
     * updatedAt stamp that setStatus applies.
     */
    public ChantierStatus status = ChantierStatus.PROPOSE;
    public long updatedAt;
    /** Raison du refus / de la contestation, si présente. */
    public String note;
    /** true si le payement du builder est encore en attente. */
    public boolean paymentPending;
    /** true si le client doit encore être prévenu. */
    public boolean clientToNotify;

    public Chantier(int id, String type, UUID clientId, String clientName,
                    UUID builderId, String builderName, long createdAt) {
        this.id = id;
        this.type = type;
        this.clientId = clientId;
        this.clientName = clientName;
        this.builderId = builderId;
        this.builderName = builderName;
        this.createdAt = createdAt;
        // updatedAt starts equal to createdAt, so toJson always has a value to write under majLe.
        this.updatedAt = createdAt;
    }

    public void setStatus(ChantierStatus s) {
        this.status = s;
        this.updatedAt = System.currentTimeMillis();
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.addProperty("client", clientId.toString());
        o.addProperty("clientNom", clientName);
        o.addProperty("builder", builderId.toString());
        o.addProperty("builderNom", builderName);
        o.addProperty("creeLe", createdAt);
        o.addProperty("majLe", updatedAt);
        // The status is stored by its enum constant name, which fromJson reads back with valueOf.
        // Renaming a constant therefore makes older saved records load as ANNULE.
        o.addProperty("statut", status.name());
        // note is written only when it is non-null, so a null note is simply absent from the JSON
        // rather than stored as a JSON null.
        if (note != null) o.addProperty("note", note);
        o.addProperty("paiementEnAttente", paymentPending);
        o.addProperty("clientAPrevenir", clientToNotify);
        return o;
    }

    public static Chantier fromJson(JsonObject o) {
        // These keys are required. If any of id, type, client, clientNom, builder, builderNom or
        // creeLe is missing, get returns null and the call throws. A malformed UUID string also
        // throws, from UUID.fromString.
        Chantier c = new Chantier(
                o.get("id").getAsInt(),
                o.get("type").getAsString(),
                UUID.fromString(o.get("client").getAsString()),
                o.get("clientNom").getAsString(),
                UUID.fromString(o.get("builder").getAsString()),
                o.get("builderNom").getAsString(),
                o.get("creeLe").getAsLong());
        c.updatedAt = o.has("majLe") ? o.get("majLe").getAsLong() : c.createdAt;
        try {
            // A missing statut key throws inside the try, on the null from get, so it is caught
            // the same way as an unknown name.
            c.status = ChantierStatus.valueOf(o.get("statut").getAsString());
        } catch (Exception e) {
            c.status = ChantierStatus.ANNULE;
        }
        if (o.has("note") && !o.get("note").isJsonNull()) c.note = o.get("note").getAsString();
        // The short-circuit makes a missing flag key read as false without calling getAsBoolean.
        c.paymentPending = o.has("paiementEnAttente") && o.get("paiementEnAttente").getAsBoolean();
        c.clientToNotify = o.has("clientAPrevenir") && o.get("clientAPrevenir").getAsBoolean();
        return c;
    }
}
