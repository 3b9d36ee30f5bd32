package com.zebra.sdk.commandline.commands.internal;

/**
 * Base of the printer command line's commands. The command line logic is the card command line's;
 * this type marks the commands that the printer command line loads from this package.
 */
public abstract class Command extends com.zebra.sdk.common.card.commandline.commands.internal.Command {
}
