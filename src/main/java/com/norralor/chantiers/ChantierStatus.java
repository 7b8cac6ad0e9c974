package com.norralor.chantiers;

/**
 *  PROPOSE ── /commande
 *    ├─ refus builder ─────────────── REFUSE
 *    ├─ annulation client ─────────── ANNULE
 *    ├─ délai écoulé ──────────────── EXPIRE
 *    └─ acceptation builder ──► EN_COURS ──/chantier terminé──► TERMINE
 *                                 ▲                              ├─ /chantier contester ──┘
 *                                 │                              └─ /chantier validé ──► VALIDE ─► salaire
 */
public enum ChantierStatus {
    PROPOSE("en attente du builder"),
    EN_COURS("en cours"),
    TERMINE("terminé, à valider"),
    VALIDE("validé"),
    REFUSE("refusé"),
    ANNULE("annulé"),
    EXPIRE("expiré");

    /**
     * Shown in messages right after "est" or "déjà", so it has to read as a French phrase.
     */
    public final String label;

    ChantierStatus(String label) {
        this.label = label;
    }

    /** Commande encore ouverte : compte dans la limite de commandes par client. */
    public boolean isOpen() {
        // These are the three states that are not final. REFUSE, ANNULE, EXPIRE and VALIDE do not
        // count toward a client's limit.
        return this == PROPOSE || this == EN_COURS || this == TERMINE;
    }
}
