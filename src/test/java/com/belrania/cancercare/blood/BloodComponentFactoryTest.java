package com.belrania.cancercare.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrania.cancercare.model.BloodComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BloodComponentFactoryTest {

	@Test
	public void loadsTheBloodComponentsWithTheirRanges() {
		BloodComponentFactory.getInstance(RuntimeEnvironment.getApplication());
		BloodComponentFactory.load();
		assertEquals(8, BloodComponentFactory.getComponents().size());

		BloodComponent plt = BloodComponentFactory.getComponent("plt");
		assertEquals("150-400", plt.getValueRange());
		assertTrue(plt.isNormal(245));
		assertFalse(plt.isNormal(131));
		assertTrue(BloodComponentFactory.getHeaviestComponents(3).contains(plt));
	}
}
