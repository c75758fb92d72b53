/*
 * Entry class that adds nothing to MMFRuntime and inherits all its behaviour.
 */
package com.torvodex.gumballmachine;

import Runtime.MMFRuntime;

public class Main extends MMFRuntime
{
}
