/*
 * Robolectric tests for CursorHolder's reaction to cursor content changes and for
 * InsetsAnimationWrapper's pass-through of an ime animation's values. CountingCursor counts
 * requery calls and fires onChange on request, so each test can see whether a change led to a
 * requery.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.AccelerateInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CursorAndInsetsTest {

    /**
     * change() fires the cursor's content-change notification; requeries counts how many calls
     * reached requery.
     */
    static final class CountingCursor extends MatrixCursor {
        int requeries;

        CountingCursor() {
            super(new String[] {"_id"});
        }

        @Override
        public boolean requery() {
            requeries++;
            return super.requery();
        }

        void change() {
            onChange(true);
        }
    }

    @Test
    public void contentChangeRequeriesOnlyWhileAutoRequeryAndOpen() {
        CountingCursor cursor = new CountingCursor();
        CursorHolder holder = new CursorHolder(cursor, true);
        // Cleared first so the test can see the requery path set it back to true.
        holder.dataValid = false;
        cursor.change();
        // Idling runs any change callback posted to the main looper before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, cursor.requeries);
        assertTrue(holder.dataValid);

        holder.autoRequery = false;
        cursor.change();
        ShadowLooper.idleMainLooper();
        // With autoRequery off, the count stays at 1.
        assertEquals(1, cursor.requeries);

        holder.autoRequery = true;
        cursor.close();
        cursor.change();
        ShadowLooper.idleMainLooper();
        // A closed cursor is not requeried even with autoRequery back on.
        assertEquals(1, cursor.requeries);
    }

    @Test
    public void wrapperReportsAndSetsLiveValues() {
        WindowInsetsAnimation animation = new WindowInsetsAnimation(
                WindowInsets.Type.ime(), new AccelerateInterpolator(), 250L);
        InsetsAnimationWrapper wrapper = new InsetsAnimationWrapper(animation);
        wrapper.setFraction(0.5f);
        assertEquals(0.5f, animation.getFraction(), 0f);
        // AccelerateInterpolator's default factor squares the input: 0.5 becomes 0.25.
        assertEquals(0.25f, wrapper.getInterpolatedFraction(), 1e-6f);
        assertEquals(250L, wrapper.getDuration());
        assertEquals(WindowInsets.Type.ime(), wrapper.getTypeMask());
        assertFalse(wrapper.getTypeMask() == 0);
    }
}
