package app.activity;

import c.b.g.a.l;

/**
 * Adds nothing of its own; all behaviour comes from the parent class.
 */
public class CompatActivity extends l {
}
