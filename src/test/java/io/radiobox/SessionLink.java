/*
 * Three Robolectric shadows share two static lists: sessions that have set a callback, and
 * controllers built from a session token. A transport control call looks up the controller it
 * belongs to and finds every session whose token equals the controller's. It then posts the
 * matching callback method to that session's handler, so the callback runs only when the test lets
 * that looper run. Setting metadata on a session copies it into the shadow of each controller with
 * an equal token and fires that controller's metadata-changed callbacks.
 */
package io.radiobox;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's link between media controllers and media sessions, which Robolectric leaves
 * unjoined: transport controls reach the session's callback on its handler, and the session's
 * metadata reaches the controllers of its token. Registered in robolectric.properties.
 */
public class SessionLink {
    /**
     * Holds only sessions that have called setCallback, once each, with the latest caller last.
     */
    private static final List<LinkedSession> sessions = new ArrayList<>();
    private static final List<MediaController> controllers = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class LinkedSession extends ShadowMediaSession {
        @RealObject
        private MediaSession session;
        private MediaSession.Callback callback;
        private Handler handler;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The @Direct reflector runs the real MediaSession method without re-entering this
            // shadow, so the framework object also keeps the callback.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            this.callback = callback;
            // A null handler means the main looper, so send always has a handler to post to.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
            // Removing and then adding keeps one entry per session even when setCallback is called
            // again.
            sessions.remove(this);
            sessions.add(this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, session).setMetadata(metadata);
            // Iterates a copy, so a controller built inside a metadata callback does not disturb
            // the loop.
            for (MediaController controller : new ArrayList<>(controllers)) {
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ShadowMediaController shadow = Shadow.extract(controller);
                    shadow.setMetadata(metadata);
                    // setMetadata makes getMetadata return the new value, and
                    // executeOnMetadataChanged delivers it to the controller's registered
                    // callbacks.
                    shadow.executeOnMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class LinkedController extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // super runs ShadowMediaController's own setup first; the controller is then recorded
            // for setMetadata to find.
            controllers.add(controller);
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class LinkedTransportControls {
        @RealObject
        private MediaController.TransportControls controls;

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            send(callback -> callback.onSkipToQueueItem(id));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            // Null extras reach the callback as an empty Bundle.
            send(callback -> callback.onPlayFromMediaId(mediaId, extras == null ? new Bundle() : extras));
        }

        private void send(java.util.function.Consumer<MediaSession.Callback> call) {
            // this$0 holds the MediaController that owns these transport controls, since
            // TransportControls is its inner class.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            for (LinkedSession session : sessions) {
                if (session.session.getSessionToken().equals(controller.getSessionToken())) {
                    // Posted rather than called, so the callback runs on the session's looper once
                    // the test idles it.
                    session.handler.post(() -> call.accept(session.callback));
                }
            }
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }
}
