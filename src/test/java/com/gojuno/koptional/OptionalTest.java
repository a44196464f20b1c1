package com.gojuno.koptional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OptionalTest {

    @Test
    public void toNullableGivesBackWhatToOptionalWrapped() {
        assertEquals("x", OptionalKt.toOptional("x").toNullable());
        assertNull(OptionalKt.toOptional(null).toNullable());
    }
}
