/*
 * Tests the fan-out in CPServiceListenerIMP. Each call made on its mServiceListener must reach
 * every CPServiceListener added through setRegisterCpListener, in call order and with its
 * arguments. Recorder logs each event as a string, so a whole sequence is compared in one assert.
 * Listeners are taken off in unregister, so that none stays on the instance from getInstance and
 * hears a later test's events.
 */
package com.ixtevel.carplay.imp;

import static org.junit.Assert.assertEquals;

import com.ixtevel.carplay.external.ICPServiceListener;
import com.ixtevel.carplay.external.IMusicInfo;
import com.ixtevel.carplay.listener.CPServiceListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPServiceListenerIMPTest {
    /**
     * Recorder is not abstract, so CPServiceListener must give bodies for the events not
     * overridden here. Recorder therefore logs only these three events.
     */
    static class Recorder implements CPServiceListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void metaDataMusic(IMusicInfo iMusicInfo) {
            heard.add("music " + iMusicInfo.mTitle);
        }

        @Override
        public void enhancedSiriParameter(int activationMod, String language) {
            heard.add("siri " + activationMod + " " + language);
        }

        @Override
        public void siriStart() {
            heard.add("siriStart");
        }
    }

    private final CPServiceListenerIMP imp = CPServiceListenerIMP.getInstance();
    private final ICPServiceListener service = imp.mServiceListener;
    private final Recorder first = new Recorder();
    private final Recorder second = new Recorder();

    @After
    public void unregister() {
        // Some tests never register second, or already removed it, and this still runs.
        // Unregistering an absent listener must therefore not throw.
        imp.setUnRegisterCpListener(first);
        imp.setUnRegisterCpListener(second);
    }

    @Test
    public void eventReachesEveryListenerWithItsArguments() throws Exception {
        imp.setRegisterCpListener(first);
        imp.setRegisterCpListener(second);
        IMusicInfo music = new IMusicInfo();
        music.mTitle = "Song";

        service.metaDataMusic(music);
        service.enhancedSiriParameter(2, "en-US");

        assertEquals(List.of("music Song", "siri 2 en-US"), first.heard);
        assertEquals(first.heard, second.heard);
    }

    @Test
    public void twiceRegisteredHearsOnceAndUnregisteredHearsNothing() throws Exception {
        imp.setRegisterCpListener(first);
        // A second registration of the same listener must not add another entry, so siriStart is
        // heard by first exactly once.
        imp.setRegisterCpListener(first);
        imp.setRegisterCpListener(second);
        imp.setUnRegisterCpListener(second);

        service.siriStart();

        assertEquals(List.of("siriStart"), first.heard);
        assertEquals(List.of(), second.heard);
    }

    @Test
    public void aListenerLeavingDuringAnEventDoesNotCostTheNextOneTheEvent() throws Exception {
        // This listener removes itself while siriStart is being dispatched. The dispatch must
        // still reach first, which was registered after it, instead of skipping it because the
        // list shrank mid-event.
        imp.setRegisterCpListener(new CPServiceListener() {
            @Override
            public void siriStart() {
                imp.setUnRegisterCpListener(this);
            }
        });
        imp.setRegisterCpListener(first);

        service.siriStart();

        assertEquals(List.of("siriStart"), first.heard);
    }
}
