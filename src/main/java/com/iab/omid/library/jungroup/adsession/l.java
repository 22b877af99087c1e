/*
 * Runs one measurement session for a single ad, holding a weak reference to its WebView and a list
 * of tracked views. The constructor picks a publisher implementation from the config type and
 * registers the session with the shared registry c.c. b() starts the session, and a() finishes it;
 * each body runs at most once because of the flags f and g. The first session to start brings up
 * shared observers: the volume observer, the app-state tracker and the tree-walker handler. The
 * last session to finish stops them. Messages such as setDeviceVolume and finishSession reach the
 * publisher's WebView through the bridge i.a.
 */
package com.iab.omid.library.jungroup.adsession;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class l extends b {
    public static final int k;
    public com.iab.omid.library.jungroup.weakreference.a_2 d_3;
    public boolean i_3;
    public boolean j_3;
    /**
     * Holds internal.f wrappers of views. a(View) compares views by identity through
     * candidate.a.get(), so each view is added at most once.
     */
    public final ArrayList c_3;
    /**
     * Set by b() on its first call so the start sequence runs only once.
     */
    public boolean f;
    /**
     * Set by a() when the session finishes; after that, WebView and view registration are ignored.
     */
    public boolean g;
    public final c b_3;
    public final d a;
    /**
     * Random UUID passed to the publisher and used as the session's identifier there.
     */
    public final String h;
    public com.iab.omid.library.jungroup.publisher.b e_3;

    static {
        k = 0;
        Pattern.compile("");
    }

    public l(final c adSessionContext, final d adSessionConfig) {
        this.c_3 = new ArrayList();
        this.f = false;
        this.g = false;
        this.b_3 = adSessionContext;
        this.a = adSessionConfig;
        this.h = UUID.randomUUID().toString();
        // Starting with an empty weak reference keeps d_3 non-null, because a(WebView) and a()
        // call d_3.get() and d_3.clear() without a null check.
        this.b(null);
        // HTML and JAVASCRIPT configs get publisher.c, built from adSessionConfig.d(). Every other
        // type gets publisher.f, built from b() and c().
        if (adSessionConfig.a() != e.HTML && adSessionConfig.a() != e.JAVASCRIPT) {
            this.e_3 = new com.iab.omid.library.jungroup.publisher.f(this.h, adSessionConfig.b(), adSessionConfig.c());
        } else {
            this.e_3 = new com.iab.omid.library.jungroup.publisher.c(adSessionConfig.d(), this.h);
        }
        this.e_3.d();
        com.iab.omid.library.jungroup.internal.c.a().a(this);
        this.e_3.a(adSessionContext);
    }

    @Override
    public final void a(final WebView adView) {
        // The rebind happens only when a different WebView is supplied. Afterwards, any other
        // session still pointing at the same WebView has its reference cleared, so one WebView
        // belongs to at most one session.
        if (!this.g) {
            com.iab.omid.library.jungroup.utils.i.a("AdView is null", adView);
            if (this.d_3.get() != adView) {
                b(adView);
                this.e_3.a();
                final Collection<l> sessions = Collections.unmodifiableCollection(com.iab.omid.library.jungroup.internal.c.c.a);
                if (sessions != null && !sessions.isEmpty()) {
                    for (final l session : sessions) {
                        if (session != this && session.d_3.get() == adView) {
                            session.d_3.clear();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void a(final View view) {
        if (!this.g) {
            // Linear identity search; the scan stops at the first match.
            com.iab.omid.library.jungroup.internal.f trackedView = null;
            final Iterator<com.iab.omid.library.jungroup.internal.f> tracked_views = this.c_3.iterator();
            while (true) {
                if (tracked_views.hasNext()) {
                    final com.iab.omid.library.jungroup.internal.f candidate = tracked_views.next();
                    if (candidate.a.get() == view) {
                        trackedView = candidate;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (trackedView == null) {
                this.c_3.add(new com.iab.omid.library.jungroup.internal.f(view));
            }
        }
    }

    @Override
    public final void b() {
        if (this.f) {
            return;
        }
        this.f = true;
        final com.iab.omid.library.jungroup.internal.c registry = com.iab.omid.library.jungroup.internal.c.c;
        // The size is read before add, so the start block below runs only when the active set goes
        // from zero to one session.
        final boolean hadActiveSessions = registry.b.size() > 0;
        registry.b.add(this);
        // The first active session starts the shared observers
        if (!hadActiveSessions) {
            // The shared volume tracker j.f is created lazily. The same check is repeated in this
            // method and in a(), so it exists whichever path runs first.
            if (com.iab.omid.library.jungroup.internal.j.f == null) {
                final com.iab.omid.library.jungroup.devicevolume.b volumeModel = new com.iab.omid.library.jungroup.devicevolume.b();
                final com.iab.omid.library.jungroup.devicevolume.d volumeSettings = new com.iab.omid.library.jungroup.devicevolume.d();
                com.iab.omid.library.jungroup.internal.j.f = new com.iab.omid.library.jungroup.internal.j(volumeSettings, volumeModel);
            }
            final com.iab.omid.library.jungroup.internal.j volumeTracker = com.iab.omid.library.jungroup.internal.j.f;
            volumeTracker.getClass();
            final com.iab.omid.library.jungroup.internal.e appStateTracker = com.iab.omid.library.jungroup.internal.b.d;
            appStateTracker.c_3 = volumeTracker;
            appStateTracker.b();
            com.iab.omid.library.jungroup.walking.d.g.getClass();
            // The null check means the tree walker posts j_3 at once and k after 200 ms only when
            // no handler exists. a() nulls the handler so a later first start recreates it.
            if (com.iab.omid.library.jungroup.walking.d.i == null) {
                com.iab.omid.library.jungroup.walking.d.i = new Handler(Looper.getMainLooper());
                com.iab.omid.library.jungroup.walking.d.i.post(com.iab.omid.library.jungroup.walking.d.j_3);
                com.iab.omid.library.jungroup.walking.d.i.postDelayed(com.iab.omid.library.jungroup.walking.d.k, 200L);
            }
            final com.iab.omid.library.jungroup.devicevolume.c volumeObserver = volumeTracker.d_3;
            // Stream 3 is AudioManager.STREAM_MUSIC.
            final int streamVolume = volumeObserver.b.getStreamVolume(3);
            final int streamMaxVolume = volumeObserver.b.getStreamMaxVolume(3);
            volumeObserver.c_3.getClass();
            float volume;
            // Volume is the ratio of current to maximum, clamped to 1. For example, 7 of 15 gives
            // about 0.467. A maximum or current value of zero or less gives 0.
            if (streamMaxVolume > 0 && streamVolume > 0) {
                volume = (float) streamVolume / streamMaxVolume;
                if (volume > 1.0F) {
                    volume = 1.0F;
                }
            } else {
                volume = 0.0F;
            }
            volumeObserver.e = volume;
            final com.iab.omid.library.jungroup.internal.j volumeTarget = volumeObserver.d;
            volumeTarget.a = volume;
            if (volumeTarget.e == null) {
                volumeTarget.e = registry;
            }
            // Pushes the fresh volume to every active session's publisher, including this one,
            // which was added above.
            final Iterator iterator = Collections.unmodifiableCollection(volumeTarget.e.b).iterator();
            while (iterator.hasNext()) {
                final com.iab.omid.library.jungroup.publisher.b sessionPublisher = ((l) iterator.next()).e_3;
                com.iab.omid.library.jungroup.internal.i.a.a(sessionPublisher.c(), "setDeviceVolume", new Object[]{volume, sessionPublisher.a});
            }
            // Registering with descendants set to true lets later volume setting changes reach the
            // observer; a() unregisters it.
            volumeObserver.a.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }
        if (com.iab.omid.library.jungroup.internal.j.f == null) {
            final com.iab.omid.library.jungroup.devicevolume.b volumeModel = new com.iab.omid.library.jungroup.devicevolume.b();
            final com.iab.omid.library.jungroup.devicevolume.d volumeSettings = new com.iab.omid.library.jungroup.devicevolume.d();
            com.iab.omid.library.jungroup.internal.j.f = new com.iab.omid.library.jungroup.internal.j(volumeSettings, volumeModel);
        }
        // Every starting session, first or not, sends the current volume to its own publisher.
        final float currentVolume = com.iab.omid.library.jungroup.internal.j.f.a;
        final com.iab.omid.library.jungroup.internal.i bridge = com.iab.omid.library.jungroup.internal.i.a;
        bridge.a(this.e_3.c(), "setDeviceVolume", new Object[]{currentVolume, this.e_3.a});
        final com.iab.omid.library.jungroup.publisher.b publisher = this.e_3;
        // The last-activity date is cloned before use. When none is recorded, setLastActivity is
        // skipped. Otherwise it is sent as epoch milliseconds under "timestamp".
        final Date lasttouch = com.iab.omid.library.jungroup.internal.a_2.f.b;
        Date lastActivityDate;
        if (lasttouch != null) {
            lastActivityDate = (Date) lasttouch.clone();
        } else {
            lastActivityDate = null;
        }
        publisher.getClass();
        if (lastActivityDate != null) {
            final JSONObject object = new JSONObject();
            com.iab.omid.library.jungroup.utils.d.a(object, "timestamp", Long.valueOf(lastActivityDate.getTime()));
            bridge.a(publisher.c(), "setLastActivity", new Object[]{object});
        }
        // Called last, after the volume and activity messages have been sent.
        this.e_3.a(this, this.a);
    }

    @Override
    public final void a() {
        if (!this.g) {
            // The outer check already guarantees g is false, so the inner check always passes here
            // and the tracked views are cleared.
            this.d_3.clear();
            if (!this.g) {
                this.c_3.clear();
            }
            this.g = true;
            // finishSession is sent while the session is still in the registry and the publisher
            // still exists.
            com.iab.omid.library.jungroup.internal.i.a.a(this.e_3.c(), "finishSession", new Object[]{this.e_3.a});
            final com.iab.omid.library.jungroup.internal.c registry = com.iab.omid.library.jungroup.internal.c.c;
            // The size is read before removal, so the stop block runs only when this removal
            // empties the active set. A session that was never started leaves that set unchanged
            // and skips the block.
            final boolean hadActiveSessions = registry.b.size() > 0;
            registry.a.remove(this);
            registry.b.remove(this);
            // The last active session stops the shared observers
            if (hadActiveSessions && registry.b.size() <= 0) {
                if (com.iab.omid.library.jungroup.internal.j.f == null) {
                    final com.iab.omid.library.jungroup.devicevolume.b volumeModel = new com.iab.omid.library.jungroup.devicevolume.b();
                    final com.iab.omid.library.jungroup.devicevolume.d volumeSettings = new com.iab.omid.library.jungroup.devicevolume.d();
                    com.iab.omid.library.jungroup.internal.j.f = new com.iab.omid.library.jungroup.internal.j(volumeSettings, volumeModel);
                }
                final com.iab.omid.library.jungroup.internal.j volumeTracker = com.iab.omid.library.jungroup.internal.j.f;
                volumeTracker.getClass();
                final com.iab.omid.library.jungroup.walking.d treeWalker = com.iab.omid.library.jungroup.walking.d.g;
                treeWalker.getClass();
                final Handler walkerHandler = com.iab.omid.library.jungroup.walking.d.i;
                // Removing callback k and nulling the handler lets the next first start post fresh
                // callbacks.
                if (walkerHandler != null) {
                    walkerHandler.removeCallbacks(com.iab.omid.library.jungroup.walking.d.k);
                    com.iab.omid.library.jungroup.walking.d.i = null;
                }
                treeWalker.a.clear();
                com.iab.omid.library.jungroup.walking.d.h.post(new com.iab.omid.library.jungroup.walking.a_2(treeWalker));
                final com.iab.omid.library.jungroup.internal.e appStateTracker = com.iab.omid.library.jungroup.internal.b.d;
                // Undoes the start step that set c_3 to the volume tracker.
                appStateTracker.a = false;
                appStateTracker.c_3 = null;
                final com.iab.omid.library.jungroup.devicevolume.c volumeObserver = volumeTracker.d_3;
                // Matches the registerContentObserver call made in b().
                volumeObserver.a.getContentResolver().unregisterContentObserver(volumeObserver);
            }
            // e_3 is released after use, so a finished session no longer holds a publisher.
            this.e_3.b();
            this.e_3 = null;
        }
    }

    public final boolean c() {
        // True only when the context's type is NATIVE.
        return j.NATIVE == this.b_3.a;
    }

    public final void b(final WebView webView) {
        // A null argument yields an empty weak reference rather than a null field.
        this.d_3 = new com.iab.omid.library.jungroup.weakreference.a_2(webView);
    }
}
