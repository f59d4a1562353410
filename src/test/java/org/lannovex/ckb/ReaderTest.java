package org.lannovex.ckb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Test
	public void startOpensTheStoredChapter() {
		VersesPageActivity reader = AppHost.launch();
		assertEquals("Utpot", ((TextView) reader.findViewById(R.id.textViewCustomBookTitle)).getText().toString());
		assertEquals("1", ((TextView) reader.findViewById(R.id.textViewCustomChapterNumber)).getText().toString());
		ListView verses = AppHost.page(reader);
		assertTrue(verses.getAdapter().getCount() > 0);
	}
}
