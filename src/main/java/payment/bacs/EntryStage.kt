/*
 * Enumerates the entry stages, INPUT and CONFIRMATION.
 */
package payment.bacs

enum class EntryStage {
    INPUT, CONFIRMATION
}
