/*
 * Holds one message whose shared Object slot zzf carries a value of one of several types, with zze
 * recording which type is stored, plus a long zzg whose presence is tracked as bit 1 of zzd. The
 * static accessors write these fields. zzb is the single entry point through which the base class
 * zzqm obtains the field layout, new instances, builders and the shared default instance.
 */
package com.google.android.gms.internal.consent_sdk;

public final class zzif extends zzqm implements zzrr {
    /**
     * The single default instance, registered with the base class in the static block and returned
     * by zzc() and by case 5 of zzb.
     */
    private static final zzif zzb = new zzif();
    int zzd;
    Object zzf;
    long zzg;
    private int zzh;
    int zze = 0;

    private zzif() {
    }

    public static zzid zza() {
        return (zzid) zzb.zzp();
    }

    static zzif zzc() {
        return zzb;
    }

    static {
        zzz(zzif.class, zzb);
    }

    /**
     * getClass() throws NullPointerException on a null value before any field changes. Setting zze
     * to 38 marks zzhc as the type now held in zzf.
     */
    static void access$53400(zzif message, zzhc value) {
        value.getClass();
        message.zzf = value;
        message.zze = 38;
    }

    /**
     * Bit 1 of zzd records that zzg has been set, so a zero value can be told apart from an absent
     * one.
     */
    static void access$60000(zzif message, long value) {
        message.zzd |= 1;
        message.zzg = value;
    }

    @Override
    protected final Object zzb(int methodToInvoke, Object arg1, Object arg2) {
        // Codes are shifted by one, so methodToInvoke 1 maps to case 0 and returns byte 1. Code 2
        // and any code outside 1 to 6 reach default, where throw null raises NullPointerException.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return zzw(zzb, "", new Object[]{"", "", "", zzla.class, "", zzlz.class, zziw.class, zzfa.class, zzkc.class, zzfo.class, zzic.class, zzfh.class, zzgg.class, zzjf.class, zzjo.class, zznp.class, zzlo.class, zzok.class, "", zzoh.class, zzme.class, zzgr.class, zznb.class, zzmx.class, zzfr.class, zzoo.class, zznu.class, zzhc.class});
            case 3:
                return new zzif();
            case 4:
                return new zzid(null);
            case 5:
                return zzb;
            default:
                throw null;
        }
    }
}
