/*
 * Runs under plain JUnit with no Android runtime or Gdx.files; the pattern text goes to a temp
 * file that is read through a FileHandle.
 */
package com.cylaza.flight.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The data package's pure logic: pattern sections, segment crossing and the object pool. */
public class DataLogicTest {

	/**
	 * Public, static and with the implicit no-argument constructor; the pool is given only its
	 * Class.
	 */
	public static class Pooled {
	}

	@Test
	public void patternSectionWithBadLineIsDropped() throws IOException {
		File f = File.createTempFile("pattern", ".txt");
		f.deleteOnExit();
		// Section a holds oops, a line without '=', so the whole section, model=3 included, is
		// dropped and only section b comes back.
		Files.write(f.toPath(), "[a]\nspeed=1\noops\nmodel=3\n- end -\n[b]\nspeed=2\n- end -\n".getBytes(StandardCharsets.UTF_8));
		BulletPattern[] bps = BulletPattern.parsePatternFile(new FileHandle(f));
		assertEquals(1, bps.length);
		assertEquals("b", bps[0].getName());
	}

	@Test
	public void descendingSegmentCrossesWhereItLies() {
		// (0,10)-(10,0) meets y = 2 at x = 8
		assertTrue(GeometryUtil.segmentIntersect(0, 10, 10, 0, 0, 2, 10, 2));
		// The crossing point is read from GeometryUtil's static result, which the segmentIntersect
		// call just before sets.
		assertEquals(8, GeometryUtil.getResultX(), 0.001f);
		assertEquals(2, GeometryUtil.getResultY(), 0.001f);
	}

	@Test
	public void objectMadeOnEmptyPoolIsHandedOutOnce() {
		ObjectPool<Pooled> pool = ObjectPool.getPool(Pooled.class, 2, true);
		pool.obtain();
		Pooled made = pool.obtain();
		pool.free(made);
		ObjectPool.freeAll();
		// made went back through free and again through freeAll; had the pool stored it twice,
		// these two obtains would return the same instance.
		assertNotSame(pool.obtain(), pool.obtain());
	}
}
