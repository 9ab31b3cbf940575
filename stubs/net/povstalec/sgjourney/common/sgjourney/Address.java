// Stand-in for the Stargate mod's gate address: a small working replacement, its symbols compared and
// printed by value.
package net.povstalec.sgjourney.common.sgjourney;

import java.util.List;

public record Address(List<Integer> symbols) {
}
