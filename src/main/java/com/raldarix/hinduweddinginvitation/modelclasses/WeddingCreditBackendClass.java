/*
 * Holds one integer credit; the no-argument constructor leaves it at 0, the Java default for int.
 */
package com.raldarix.hinduweddinginvitation.modelclasses;

public class WeddingCreditBackendClass {
    int credit;

    public WeddingCreditBackendClass() {
    }

    public WeddingCreditBackendClass(int credit) {
        this.credit = credit;
    }

    public int getCredit() {
        return credit;
    }
}
