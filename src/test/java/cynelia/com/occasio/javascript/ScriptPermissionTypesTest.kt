package cynelia.com.occasio.javascript

import cynelia.com.occasio.permissions.RequirementType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScriptPermissionTypesTest {

    @Test
    fun requirementTypeIsReadFromScriptAndHandedBack() {
        val requirement = RequirementType.CREATOR.withJavaScriptValue(evaluate("({requirement: 'manu' + 'ally'})").getProperty("requirement"))
        assertEquals(RequirementType.MANUALLY, requirement)
        assertTrue(RequirementType.IMMEDIATELY.isLessThan(requirement))
        val check = evaluate("(function (r) { return r === 'manually'; })")
        assertTrue(check.asFunction().call(requirement.createJavaScriptValue()).asBoolean())
    }

    @Test
    fun requirementTypeRejectsOtherSpellings() {
        assertThrows(EnumConstantNotPresentException::class.java) {
            RequirementType.CREATOR.withJavaScriptValue(evaluate("'Immediately'"))
        }
    }
}
