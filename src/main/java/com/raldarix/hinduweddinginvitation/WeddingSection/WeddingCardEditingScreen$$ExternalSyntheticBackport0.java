/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.raldarix.hinduweddinginvitation.WeddingSection;

public final class WeddingCardEditingScreen$$ExternalSyntheticBackport0 {

}
