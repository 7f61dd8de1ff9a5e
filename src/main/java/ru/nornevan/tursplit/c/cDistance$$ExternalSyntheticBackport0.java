package ru.nornevan.tursplit.c;

// Synthetic backport
public final class cDistance$$ExternalSyntheticBackport0 {
}
