/*
 * Runs one fixed network of bitwise AND, OR, XOR and AND-NOT steps over the numbered word fields
 * of a shared CipherState, rewriting those fields in place. BitsliceCipherEngine keeps the
 * CipherState reference it is built with, and processBlock, its only method through the
 * Permutation interface, touches nothing but that object, so callers see its effect only through
 * the same CipherState. Each statement reads some fields and then writes one field, so the order
 * of the statements decides which value every later read sees. Because Java's bitwise operators
 * act on each bit position independently, every bit of the words passes through the same network
 * in parallel.
 */
package unnamed;

/**
 * Holds one CipherState and rewrites its fields on each processBlock call; the reference is stored
 * as given, not copied, so the caller and the engine share the same words and each call starts
 * from whatever the previous call left in them.
 */
final class BitsliceCipherEngine implements Permutation {
     /**
      * The engine's only state; every read and write in processBlock goes through it, so it must
      * be non-null by the first call or the first field access throws NullPointerException.
      */
     private CipherState state;
     /**
      * Stores the given reference as is, with no null check, so a null state fails only later, at
      * the first field access in processBlock.
      */
     private BitsliceCipherEngine(CipherState state) {
          this.state = state;
     }

     /**
      * The byte argument is never read and construction is forwarded to the private constructor,
      * so engines built with different byte values behave the same.
      */
     BitsliceCipherEngine(CipherState state, byte ignored) {
          this(state);
     }

     /**
      * Побитовое (bitslice) преобразование слов состояния; массивы-аргументы не используются.
      */
     @Override
     public final void processBlock(byte[] input, byte[] output) {
          // Folds x120 and x25 into x160, then XORs that into x148; x160 is reassigned a few steps
          // later, so this combination survives only inside x148.
          state.x160 = state.x120 ^ state.x160;
          state.x160 = state.x160 ^ state.x25;
          state.x148 = state.x160 ^ state.x148;
          // x121 becomes x150 ^ (x25 & x121); this reads x150 before the next step overwrites it
          // with x1 ^ x55, so the two statements cannot swap.
          state.x121 = state.x25 & state.x121;
          state.x121 = state.x150 ^ state.x121;
          state.x150 = state.x1 ^ state.x55;
          state.x160 = state.x150 ^ state.x39;
          // x39 | x150 followed by XOR with x150 yields x39 & ~x150: with x39 = 1100 and x150 =
          // 1010 in binary, the OR is 1110 and XOR with 1010 gives 0100, which equals 1100 & 0101.
          state.x120 = state.x39 | state.x150;
          state.x120 = state.x150 ^ state.x120;
          // The pattern field = term ^ field, used throughout, adds a freshly computed term into a
          // field while keeping its earlier bits; x73 gets x39 & ~x150 here and is read back
          // through x120 before it is overwritten.
          state.x73 = state.x120 ^ state.x73;
          // Recomputes x39 | x150 because x120 was just replaced by the AND-NOT form; the fresh OR
          // is masked with the complement of x63 and mixed with x155 before it reaches x145.
          state.x120 = state.x39 | state.x150;
          state.x120 = state.x120 & ~state.x63;
          state.x120 = state.x155 ^ state.x120;
          state.x145 = state.x120 ^ state.x145;
          // Builds x120 as x47 | (x138 ^ (x63 | (x55 ^ (x1 & ~x39)))) and then XORs in x73, which
          // still holds the term from a few steps back; only after that is x73 free to be
          // reassigned.
          state.x120 = state.x1 & ~state.x39;
          state.x120 = state.x55 ^ state.x120;
          state.x120 = state.x63 | state.x120;
          state.x120 = state.x138 ^ state.x120;
          state.x120 = state.x47 | state.x120;
          state.x120 = state.x73 ^ state.x120;
          // x73 now gets x121 ^ (x63 & ~(x147 ^ ((x1 ^ x17) & x25))) and is accumulated into x99,
          // which in turn is XORed into x26, so many later steps read x26 in this updated form.
          state.x73 = state.x1 ^ state.x17;
          state.x73 = state.x73 & state.x25;
          state.x73 = state.x147 ^ state.x73;
          state.x73 = state.x63 & ~state.x73;
          state.x73 = state.x121 ^ state.x73;
          state.x99 = state.x73 ^ state.x99;
          state.x26 = state.x99 ^ state.x26;
          // x99 and x73 are overwritten with x26 & ~x42 and x42 | x26; both must come after the
          // x26 update, since they read its new value.
          state.x99 = state.x26 & ~state.x42;
          state.x73 = state.x42 | state.x26;
          // x147 = x55 & x1 is a shared subterm: it feeds x138 and x135 here, x91 after a mask by
          // x39, and later the rewrite of x147 itself.
          state.x147 = state.x55 & state.x1;
          state.x138 = state.x147 & state.x63;
          state.x138 = state.x141 ^ state.x138;
          state.x138 = state.x138 & ~state.x47;
          // x135 absorbs x147 and is passed into x70 before x135 is rebuilt from x147 & ~x39;
          // reading it into x70 first is what keeps the old contents in x70.
          state.x135 = state.x147 ^ state.x135;
          state.x70 = state.x135 ^ state.x70;
          state.x70 = state.x47 | state.x70;
          state.x135 = state.x147 & ~state.x39;
          state.x135 = state.x150 ^ state.x135;
          state.x135 = state.x63 | state.x135;
          state.x135 = state.x160 ^ state.x135;
          // x85 combines the x135 term with x31 and x72 and is accumulated into x58; right after,
          // x85 and x72 are reused for x42 & ~x58 and x26 & ~x58, which read the new x58.
          state.x85 = state.x135 ^ state.x85;
          state.x85 = state.x85 | state.x31;
          state.x85 = state.x72 ^ state.x85;
          state.x58 = state.x85 ^ state.x58;
          state.x85 = state.x42 & ~state.x58;
          state.x72 = state.x26 & ~state.x58;
          state.x135 = state.x39 | state.x147;
          state.x135 = state.x91 ^ state.x135;
          // x91 = x147 & ~x39 and then x147 ^ x91 reduces to x147 & x39: for x147 = 1100 and x39 =
          // 1010 the AND-NOT is 0100 and XOR with 1100 gives 1000.
          state.x91 = state.x147 & ~state.x39;
          state.x91 = state.x147 ^ state.x91;
          state.x150 = state.x91 & ~state.x63;
          state.x150 = state.x89 ^ state.x150;
          state.x138 = state.x150 ^ state.x138;
          state.x138 = state.x138 | state.x31;
          state.x138 = state.x120 ^ state.x138;
          // x60 receives the combined term, and the steps that follow derive a set of functions of
          // x6, x60, x38 and x14 into reused fields, many of which are later combined with x30.
          state.x60 = state.x138 ^ state.x60;
          state.x138 = state.x6 & state.x60;
          state.x120 = state.x6 & ~state.x60;
          state.x120 = state.x120 & state.x14;
          state.x120 = state.x60 ^ state.x120;
          state.x111 = state.x60 ^ state.x111;
          // x89 and x150 both end up as x6 & x60 & ~x38; x150 is changed again straight away, so
          // x89 holds the only lasting copy of that value.
          state.x150 = state.x60 & ~state.x38;
          state.x89 = state.x6 & state.x150;
          state.x150 = state.x6 & state.x150;
          state.x150 = state.x60 ^ state.x150;
          state.x161 = state.x150 ^ state.x161;
          state.x150 = state.x150 & ~state.x14;
          state.x150 = state.x60 ^ state.x150;
          // x141 starts as x38 & ~x60; x155 = x141 ^ (x6 & x141) reduces to x141 & ~x6 before the
          // final mask by ~x14.
          state.x141 = state.x38 & ~state.x60;
          state.x155 = state.x6 & state.x141;
          state.x155 = state.x141 ^ state.x155;
          state.x155 = state.x155 & ~state.x14;
          state.x141 = state.x6 & state.x141;
          state.x141 = state.x14 & ~state.x141;
          state.x141 = state.x111 ^ state.x141;
          // x111 is reused in turn as x38 | x60, then as x38 & x60, and later is masked by ~x30
          // and XORed with x106; each use has to finish before the next assignment to x111.
          state.x111 = state.x38 | state.x60;
          state.x106 = state.x6 & ~state.x111;
          state.x138 = state.x111 ^ state.x138;
          state.x138 = state.x14 & ~state.x138;
          state.x132 = state.x111 & ~state.x60;
          state.x132 = state.x6 & ~state.x132;
          state.x132 = state.x111 ^ state.x132;
          // x111 = x38 & x60 feeds x97, x108 and x92; x108 = x60 & ~x111 reduces to x60 & ~x38, so
          // with x60 = 1100 and x38 = 1010 it is 0100.
          state.x111 = state.x38 & state.x60;
          state.x97 = state.x111 ^ state.x6;
          state.x97 = state.x14 | state.x97;
          state.x108 = state.x60 & ~state.x111;
          state.x110 = state.x6 & ~state.x108;
          state.x66 = state.x110 & state.x14;
          state.x110 = state.x14 | state.x110;
          // x110 and x92 both read x159 before it is replaced by x38 ^ x60 a few steps on; moving
          // that reassignment up would change both.
          state.x110 = state.x159 ^ state.x110;
          state.x108 = state.x6 & ~state.x108;
          state.x108 = state.x111 ^ state.x108;
          state.x97 = state.x108 ^ state.x97;
          state.x92 = state.x111 ^ state.x92;
          state.x92 = state.x14 & state.x92;
          state.x92 = state.x159 ^ state.x92;
          // x38 ^ x60 followed by XOR with x6 gives the three-way parity x38 ^ x60 ^ x6, which is
          // added into x66.
          state.x159 = state.x38 ^ state.x60;
          state.x136 = state.x6 & ~state.x159;
          state.x136 = state.x111 ^ state.x136;
          state.x138 = state.x136 ^ state.x138;
          state.x159 = state.x159 ^ state.x6;
          state.x66 = state.x159 ^ state.x66;
          // x157 combines x91, x47, x109, x31 and x145 and is accumulated into x10; x145 holds the
          // term assigned near the start, and x109 still holds what it had before the call, since
          // its first assignment comes below.
          state.x157 = state.x91 ^ state.x157;
          state.x157 = state.x47 | state.x157;
          state.x157 = state.x109 ^ state.x157;
          state.x157 = state.x157 & ~state.x31;
          state.x157 = state.x145 ^ state.x157;
          state.x10 = state.x157 ^ state.x10;
          // x147 is rewritten from its own value: x55 & ~(x55 & x1) equals x55 & ~x1, which is
          // then ORed with x39 and mixed with x154; x154 is read here before being overwritten in
          // the next step.
          state.x147 = state.x55 & ~state.x147;
          state.x147 = state.x39 | state.x147;
          state.x147 = state.x154 ^ state.x147;
          state.x154 = state.x63 & ~state.x147;
          state.x154 = state.x160 ^ state.x154;
          state.x64 = state.x154 ^ state.x64;
          state.x147 = state.x147 & ~state.x63;
          state.x147 = state.x135 ^ state.x147;
          state.x70 = state.x147 ^ state.x70;
          state.x70 = state.x70 & ~state.x31;
          state.x70 = state.x64 ^ state.x70;
          // x8 absorbs the x70 term; the statements that follow recompute x8 & x32 and x8 & ~x32
          // into several fields because each copy is changed differently later, so the repeats
          // cannot share one field.
          state.x8 = state.x70 ^ state.x8;
          state.x70 = state.x8 & ~state.x32;
          state.x64 = state.x8 & state.x32;
          state.x147 = state.x64 & ~state.x24;
          state.x135 = state.x64 & ~state.x24;
          state.x154 = state.x8 & state.x32;
          // x32 ^ (x8 & ~x32) equals x8 | x32: with x8 = 1100 and x32 = 1010, the AND-NOT gives
          // 0100 and XOR with 1010 gives 1110.
          state.x160 = state.x8 & ~state.x32;
          state.x160 = state.x32 ^ state.x160;
          state.x157 = state.x8 & state.x32;
          state.x145 = state.x8 & ~state.x32;
          // x109 = x9 & ~x1 is used twice, first through x126 and x151 into x30 and later XORed
          // into x67; x9 here is the value from before its own update further down.
          state.x109 = state.x9 & ~state.x1;
          state.x126 = state.x109 ^ state.x126;
          state.x126 = state.x126 & ~state.x63;
          state.x126 = state.x121 ^ state.x126;
          state.x151 = state.x126 ^ state.x151;
          // x30 is updated and then drives a group of terms over x0, x30 and x54: x97 = x0 | x30,
          // x121 = x0 & x30, x81 = x0 & ~x30, x164 = x30 & ~x0 and x66 = x0 ^ x30, each combined
          // with x54.
          state.x30 = state.x151 ^ state.x30;
          state.x89 = state.x30 | state.x89;
          state.x89 = state.x120 ^ state.x89;
          state.x132 = state.x30 | state.x132;
          state.x132 = state.x108 ^ state.x132;
          state.x155 = state.x30 | state.x155;
          state.x155 = state.x97 ^ state.x155;
          state.x143 = state.x30 ^ state.x143;
          state.x97 = state.x0 | state.x30;
          // (x0 | x30) & ~x30 reduces to x0 & ~x30, so with x0 = 1100 and x30 = 1010 x108 is 0100.
          state.x108 = state.x97 & ~state.x30;
          state.x120 = state.x54 & ~state.x108;
          state.x120 = state.x0 ^ state.x120;
          state.x151 = state.x54 & ~state.x97;
          state.x151 = state.x97 ^ state.x151;
          state.x126 = state.x54 & ~state.x97;
          state.x121 = state.x0 & state.x30;
          // x54 & x121 is written into x91, x159 and x136; x159 keeps the bare product, while the
          // other two are XORed with x0 and x30.
          state.x91 = state.x54 & state.x121;
          state.x91 = state.x0 ^ state.x91;
          state.x159 = state.x54 & state.x121;
          state.x136 = state.x54 & state.x121;
          state.x136 = state.x30 ^ state.x136;
          state.x81 = state.x0 & ~state.x30;
          state.x126 = state.x81 ^ state.x126;
          // x54 & x81 goes into x119, x87, x96, x163 and finally x81 itself; x81 must be
          // overwritten last because x77 and each of the others read its earlier value.
          state.x119 = state.x54 & state.x81;
          state.x77 = state.x81 ^ state.x54;
          state.x87 = state.x54 & state.x81;
          state.x87 = state.x30 ^ state.x87;
          state.x96 = state.x54 & state.x81;
          state.x163 = state.x54 & state.x81;
          state.x163 = state.x121 ^ state.x163;
          state.x81 = state.x54 & state.x81;
          // x111 here still holds x38 & x60; it is masked by ~x30 and mixed with x106 before x106
          // is reassigned to x121 ^ (x54 & x30).
          state.x111 = state.x111 & ~state.x30;
          state.x111 = state.x106 ^ state.x111;
          state.x106 = state.x54 & state.x30;
          state.x106 = state.x121 ^ state.x106;
          state.x164 = state.x30 & ~state.x0;
          state.x119 = state.x164 ^ state.x119;
          state.x164 = state.x54 & state.x164;
          state.x138 = state.x30 | state.x138;
          state.x138 = state.x141 ^ state.x138;
          state.x141 = state.x54 & state.x30;
          state.x141 = state.x0 ^ state.x141;
          // x161, x110 and x150 each take their earlier value masked by ~x30 and mix in x92, x66
          // or x83; x92 and x66 are read here before the reassignments that follow.
          state.x161 = state.x161 & ~state.x30;
          state.x161 = state.x92 ^ state.x161;
          state.x110 = state.x110 & ~state.x30;
          state.x110 = state.x66 ^ state.x110;
          state.x66 = state.x0 ^ state.x30;
          state.x92 = state.x54 & ~state.x66;
          state.x164 = state.x66 ^ state.x164;
          state.x96 = state.x66 ^ state.x96;
          // x66 = x0 ^ (x54 & ~(x0 ^ x30)) acts as a per-bit choice: where x54 is 0 the bit is x0,
          // and where x54 is 1 it is x0 ^ ~(x0 ^ x30), which is ~x30.
          state.x66 = state.x54 & ~state.x66;
          state.x66 = state.x0 ^ state.x66;
          state.x150 = state.x150 & ~state.x30;
          state.x150 = state.x83 ^ state.x150;
          // x67 takes the x109 term and reaches x40 through x122, x95 and a mask by x33; then x95
          // and x13 both become x24 & ~x40 and x122 and x67 both become x40 | x24, kept as
          // separate copies.
          state.x67 = state.x109 ^ state.x67;
          state.x122 = state.x67 ^ state.x122;
          state.x95 = state.x122 ^ state.x95;
          state.x95 = state.x33 & ~state.x95;
          state.x95 = state.x13 ^ state.x95;
          state.x40 = state.x95 ^ state.x40;
          state.x95 = state.x24 & ~state.x40;
          state.x13 = state.x24 & ~state.x40;
          state.x122 = state.x40 | state.x24;
          state.x67 = state.x40 | state.x24;
          // (x17 | x1) ^ x1 reduces to x17 & ~x1: for x17 = 1100 and x1 = 1010 the OR is 1110 and
          // XOR with 1010 gives 0100; that is masked by x25, mixed with x156, and reaches x12
          // through x90 and x33.
          state.x109 = state.x17 | state.x1;
          state.x109 = state.x1 ^ state.x109;
          state.x109 = state.x109 & state.x25;
          state.x109 = state.x156 ^ state.x109;
          state.x90 = state.x109 ^ state.x90;
          state.x90 = state.x33 & ~state.x90;
          state.x90 = state.x148 ^ state.x90;
          state.x12 = state.x90 ^ state.x12;
          // x104 = x139 ^ (x104 & ~x2) reads x2 before x2 is updated further down, and this chain
          // ends in x37, which then gates many of the following terms.
          state.x104 = state.x104 & ~state.x2;
          state.x104 = state.x139 ^ state.x104;
          state.x80 = state.x104 ^ state.x80;
          state.x80 = state.x56 | state.x80;
          state.x80 = state.x124 ^ state.x80;
          state.x37 = state.x80 ^ state.x37;
          // From here x37 acts as a per-bit selector: in x68 = x18 ^ (x37 & x68) each bit is x18
          // where x37 is 0 and x18 ^ x68 where x37 is 1; the form x37 & ~x78 instead selects
          // between x128 and x128 ^ ~x78.
          state.x68 = state.x37 & state.x68;
          state.x68 = state.x18 ^ state.x68;
          state.x68 = state.x68 | state.x61;
          // x18 is overwritten only after x68 has read it, and x37 & x75 is taken both here and in
          // the later rewrite of x75, each from the incoming x75, so both must stay before that
          // rewrite.
          state.x18 = state.x37 & state.x75;
          state.x18 = state.x65 ^ state.x18;
          state.x18 = state.x130 | state.x18;
          state.x140 = state.x37 & state.x140;
          state.x140 = state.x94 ^ state.x140;
          state.x78 = state.x37 & ~state.x78;
          state.x78 = state.x128 ^ state.x78;
          state.x74 = state.x37 & state.x74;
          state.x74 = state.x76 ^ state.x74;
          state.x74 = state.x74 | state.x61;
          // x76 reads x118 under the same selector; x118 is rewritten as x37 & ~x118 only later,
          // so both steps see the same incoming x118.
          state.x76 = state.x37 & ~state.x118;
          state.x76 = state.x79 ^ state.x76;
          state.x18 = state.x76 ^ state.x18;
          state.x75 = state.x37 & state.x75;
          state.x75 = state.x144 ^ state.x75;
          state.x75 = state.x130 | state.x75;
          state.x125 = state.x37 & state.x125;
          state.x125 = state.x71 ^ state.x125;
          state.x125 = state.x125 & ~state.x61;
          state.x84 = state.x37 & ~state.x84;
          state.x84 = state.x69 ^ state.x84;
          state.x68 = state.x84 ^ state.x68;
          // x16 absorbs the x68 term; the steps that follow build functions of x8, x16, x32, x24
          // and x0, with subterms such as x16 & ~x32 in x79 and x16 | x32 in x68.
          state.x16 = state.x68 ^ state.x16;
          state.x68 = state.x32 & state.x16;
          state.x157 = state.x68 ^ state.x157;
          state.x157 = state.x24 | state.x157;
          state.x84 = state.x32 & ~state.x68;
          state.x84 = state.x8 & ~state.x84;
          state.x84 = state.x68 ^ state.x84;
          state.x69 = state.x8 & state.x68;
          state.x71 = state.x8 & state.x16;
          state.x144 = state.x71 & ~state.x24;
          state.x144 = state.x160 ^ state.x144;
          state.x71 = state.x24 | state.x71;
          // x76 = x8 ^ (x32 & ~x16) and x79 = x16 & ~x32; for x16 = 1100 and x32 = 1010 the two
          // masks give 0010 and 0100.
          state.x76 = state.x32 & ~state.x16;
          state.x76 = state.x76 ^ state.x8;
          state.x135 = state.x76 ^ state.x135;
          state.x135 = state.x135 & ~state.x0;
          state.x79 = state.x16 & ~state.x32;
          state.x128 = state.x8 & state.x79;
          state.x128 = state.x68 ^ state.x128;
          state.x128 = state.x24 | state.x128;
          state.x128 = state.x84 ^ state.x128;
          state.x154 = state.x79 ^ state.x154;
          state.x84 = state.x154 & ~state.x24;
          state.x84 = state.x70 ^ state.x84;
          state.x84 = state.x84 & ~state.x0;
          state.x84 = state.x144 ^ state.x84;
          state.x154 = state.x24 & ~state.x154;
          state.x154 = state.x70 ^ state.x154;
          state.x154 = state.x0 | state.x154;
          // x144 must read x79 before x79 is widened to x79 | x24 in the next step; the reverse
          // order would fold x24 into x144.
          state.x144 = state.x79 & ~state.x0;
          state.x79 = state.x79 | state.x24;
          state.x68 = state.x16 | state.x32;
          state.x94 = state.x68 ^ state.x8;
          state.x157 = state.x94 ^ state.x157;
          // (x16 | x32) & ~x32 reduces to x16 & ~x32, the same value x79 first had, recomputed
          // because x79 has since been ORed with x24.
          state.x94 = state.x68 & ~state.x32;
          state.x145 = state.x94 ^ state.x145;
          state.x65 = state.x145 | state.x24;
          state.x65 = state.x64 ^ state.x65;
          state.x65 = state.x65 & ~state.x0;
          state.x145 = state.x145 | state.x24;
          state.x145 = state.x76 ^ state.x145;
          state.x154 = state.x145 ^ state.x154;
          state.x145 = state.x8 & ~state.x68;
          state.x145 = state.x68 ^ state.x145;
          state.x145 = state.x24 & ~state.x145;
          state.x145 = state.x160 ^ state.x145;
          state.x144 = state.x145 ^ state.x144;
          // x145 = x16 ^ x32 is the last shared subterm of this group; it is XORed into x71, x147
          // and x69, which then reach x135, x147 and x65.
          state.x145 = state.x16 ^ state.x32;
          state.x160 = state.x8 & state.x145;
          state.x160 = state.x94 ^ state.x160;
          state.x79 = state.x160 ^ state.x79;
          state.x79 = state.x79 & ~state.x0;
          state.x79 = state.x128 ^ state.x79;
          state.x71 = state.x145 ^ state.x71;
          state.x135 = state.x71 ^ state.x135;
          state.x147 = state.x145 ^ state.x147;
          state.x147 = state.x0 | state.x147;
          state.x147 = state.x157 ^ state.x147;
          state.x69 = state.x145 ^ state.x69;
          state.x69 = state.x24 & state.x69;
          state.x69 = state.x70 ^ state.x69;
          state.x65 = state.x69 ^ state.x65;
          // Back under the x37 selector, x75, x118 and x107 each pick between two fields bitwise,
          // the results are masked by x130 or x61, and x107 is accumulated into x22.
          state.x115 = state.x37 & state.x115;
          state.x115 = state.x131 ^ state.x115;
          state.x75 = state.x115 ^ state.x75;
          state.x118 = state.x37 & ~state.x118;
          state.x118 = state.x133 ^ state.x118;
          state.x118 = state.x118 | state.x130;
          state.x107 = state.x37 & ~state.x107;
          state.x107 = state.x114 ^ state.x107;
          state.x107 = state.x107 & ~state.x61;
          state.x107 = state.x78 ^ state.x107;
          state.x22 = state.x107 ^ state.x22;
          // x22 now gates four rewrites: x111, x89, x132 and x161 each mix a masked form of x22
          // with an earlier term and are accumulated into x29, x33, x51 and x55.
          state.x111 = state.x22 & ~state.x111;
          state.x111 = state.x110 ^ state.x111;
          state.x29 = state.x111 ^ state.x29;
          state.x89 = state.x89 & state.x22;
          state.x89 = state.x150 ^ state.x89;
          state.x33 = state.x89 ^ state.x33;
          state.x132 = state.x22 & ~state.x132;
          state.x132 = state.x138 ^ state.x132;
          state.x51 = state.x132 ^ state.x51;
          state.x161 = state.x22 & ~state.x161;
          state.x161 = state.x155 ^ state.x161;
          state.x55 = state.x161 ^ state.x55;
          // x62 is updated from the x117 chain, which uses x59 and the rewritten x75; after this
          // the terms built from x0, x30 and x54 are masked by ~x62 or ORed with x62 and then
          // masked by x38 and x46.
          state.x117 = state.x37 & ~state.x117;
          state.x117 = state.x142 ^ state.x117;
          state.x118 = state.x117 ^ state.x118;
          state.x117 = state.x59 & state.x118;
          state.x117 = state.x75 ^ state.x117;
          state.x62 = state.x117 ^ state.x62;
          state.x117 = state.x163 & ~state.x62;
          state.x117 = state.x66 ^ state.x117;
          state.x117 = state.x38 & ~state.x117;
          // x66 reads x120 & ~x62 here while x120 itself is rewritten only much later as x62 |
          // x120, so this read sees the value x120 got from x0 and x54.
          state.x66 = state.x120 & ~state.x62;
          state.x66 = state.x136 ^ state.x66;
          state.x97 = state.x97 & ~state.x62;
          state.x97 = state.x91 ^ state.x97;
          state.x97 = state.x38 & ~state.x97;
          state.x87 = state.x87 & ~state.x62;
          state.x87 = state.x120 ^ state.x87;
          state.x91 = state.x62 & ~state.x119;
          state.x91 = state.x121 ^ state.x91;
          state.x151 = state.x151 & ~state.x62;
          state.x151 = state.x30 ^ state.x151;
          state.x97 = state.x151 ^ state.x97;
          state.x97 = state.x46 | state.x97;
          state.x151 = state.x120 & ~state.x62;
          state.x151 = state.x163 ^ state.x151;
          state.x151 = state.x38 & state.x151;
          state.x141 = state.x62 | state.x141;
          state.x141 = state.x77 ^ state.x141;
          state.x151 = state.x141 ^ state.x151;
          state.x97 = state.x151 ^ state.x97;
          state.x11 = state.x97 ^ state.x11;
          state.x65 = state.x65 & ~state.x62;
          state.x65 = state.x154 ^ state.x65;
          // x31 is updated, and the next statements spell out the two-input combinations of x31
          // and x55: with x31 = 1100 and x55 = 1010, x65 = 1110, x97 = x77 = 0100, x151 = 1000,
          // x141 = x142 = 0010 and x136 = 0110.
          state.x31 = state.x65 ^ state.x31;
          state.x65 = state.x31 | state.x55;
          state.x97 = state.x65 & ~state.x55;
          state.x151 = state.x55 & state.x31;
          state.x141 = state.x55 & ~state.x151;
          state.x77 = state.x31 & ~state.x55;
          state.x136 = state.x31 ^ state.x55;
          state.x142 = state.x55 & ~state.x31;
          state.x96 = state.x96 & ~state.x62;
          state.x96 = state.x108 ^ state.x96;
          state.x108 = state.x62 | state.x164;
          state.x108 = state.x126 ^ state.x108;
          state.x108 = state.x38 & ~state.x108;
          state.x108 = state.x87 ^ state.x108;
          // x84 = x135 ^ (x62 | x84) and then a direct XOR with x130, which adds that field
          // unmasked to the result.
          state.x84 = state.x62 | state.x84;
          state.x84 = state.x135 ^ state.x84;
          state.x84 = state.x84 ^ state.x130;
          state.x135 = state.x62 & ~state.x0;
          state.x135 = state.x163 ^ state.x135;
          state.x135 = state.x38 & state.x135;
          state.x135 = state.x91 ^ state.x135;
          state.x135 = state.x46 | state.x135;
          state.x135 = state.x108 ^ state.x135;
          // x9 absorbs the x135 term; the earlier read of x9, for x109, used the value from before
          // this update.
          state.x9 = state.x135 ^ state.x9;
          state.x159 = state.x159 & ~state.x62;
          state.x159 = state.x81 ^ state.x159;
          state.x159 = state.x38 & ~state.x159;
          state.x159 = state.x66 ^ state.x159;
          state.x106 = state.x62 | state.x106;
          state.x106 = state.x119 ^ state.x106;
          state.x117 = state.x106 ^ state.x117;
          state.x79 = state.x62 & ~state.x79;
          state.x79 = state.x154 ^ state.x79;
          state.x27 = state.x79 ^ state.x27;
          // x79 is reused: first x0 & ~x62 mixed with x143, which is read here before its
          // reassignment below, then masked by x38, combined with x120 and x159 and accumulated
          // into x61; afterwards the same field holds x61 ^ x31.
          state.x79 = state.x0 & ~state.x62;
          state.x79 = state.x143 ^ state.x79;
          state.x79 = state.x38 & ~state.x79;
          state.x144 = state.x144 & ~state.x62;
          state.x144 = state.x147 ^ state.x144;
          state.x41 = state.x144 ^ state.x41;
          // x41 was just updated, and x33 & x41 is written into five separate fields so each can
          // be changed on its own later; x106 = x41 ^ (x33 & ~x41) equals x33 | x41, e.g. 1100 and
          // 1010 give 0100 and then 1110.
          state.x144 = state.x33 & state.x41;
          state.x147 = state.x33 & state.x41;
          state.x143 = state.x33 & ~state.x41;
          state.x154 = state.x33 & state.x41;
          state.x106 = state.x33 & ~state.x41;
          state.x106 = state.x41 ^ state.x106;
          state.x119 = state.x33 & state.x41;
          state.x66 = state.x33 & state.x41;
          state.x120 = state.x62 | state.x120;
          state.x120 = state.x92 ^ state.x120;
          state.x79 = state.x120 ^ state.x79;
          state.x79 = state.x79 & ~state.x46;
          state.x79 = state.x159 ^ state.x79;
          state.x61 = state.x79 ^ state.x61;
          state.x79 = state.x61 ^ state.x31;
          // x121 is rebuilt from x62, x164, x38, x96, x46 and x117, then XORed with x59; this new
          // x121 is used as a per-bit mask throughout the x43 group near the end.
          state.x121 = state.x62 | state.x121;
          state.x121 = state.x164 ^ state.x121;
          state.x121 = state.x38 & ~state.x121;
          state.x121 = state.x96 ^ state.x121;
          state.x121 = state.x46 | state.x121;
          state.x121 = state.x117 ^ state.x121;
          state.x121 = state.x121 ^ state.x59;
          state.x118 = state.x118 | state.x59;
          state.x118 = state.x75 ^ state.x118;
          // x52 is updated, and the statements up to the x3 update form functions of x28, x52,
          // x36, x44, x6 and x60; x75 = x52 & ~x28 and x117 = x52 & ~x75, which reduces to x52 &
          // x28, are the base subterms.
          state.x52 = state.x118 ^ state.x52;
          state.x118 = state.x28 | state.x52;
          state.x118 = state.x36 & ~state.x118;
          state.x118 = state.x52 ^ state.x118;
          state.x75 = state.x52 & ~state.x28;
          state.x117 = state.x52 & ~state.x75;
          state.x96 = state.x44 | state.x117;
          state.x164 = state.x36 & state.x75;
          state.x164 = state.x75 ^ state.x164;
          // x152 and x129 absorb x75 before later steps rewrite them; x152 ends masked by ~x60,
          // and x129 is reset to x36 & ~x52 right after being read.
          state.x152 = state.x75 ^ state.x152;
          state.x152 = state.x152 & ~state.x44;
          state.x152 = state.x123 ^ state.x152;
          state.x152 = state.x6 & state.x152;
          state.x159 = state.x36 & state.x75;
          state.x129 = state.x75 ^ state.x129;
          state.x152 = state.x129 ^ state.x152;
          state.x152 = state.x152 & ~state.x60;
          state.x129 = state.x36 & ~state.x52;
          state.x102 = state.x52 ^ state.x102;
          state.x102 = state.x102 & ~state.x44;
          state.x102 = state.x52 ^ state.x102;
          state.x102 = state.x6 & state.x102;
          state.x102 = state.x118 ^ state.x102;
          state.x102 = state.x60 | state.x102;
          state.x118 = state.x52 & ~state.x44;
          state.x118 = state.x164 ^ state.x118;
          state.x118 = state.x6 & state.x118;
          state.x118 = state.x112 ^ state.x118;
          state.x118 = state.x60 | state.x118;
          // x112 = x28 & ~x52 is read by x120, x159 and x92 before being narrowed to x6 & ~(x44 &
          // (x28 ^ (x36 & x112))).
          state.x112 = state.x28 & ~state.x52;
          state.x120 = state.x36 & ~state.x112;
          state.x120 = state.x52 ^ state.x120;
          state.x120 = state.x44 | state.x120;
          state.x120 = state.x159 ^ state.x120;
          state.x120 = state.x6 & state.x120;
          state.x159 = state.x36 & ~state.x112;
          state.x159 = state.x159 & ~state.x44;
          state.x92 = state.x112 & ~state.x44;
          state.x112 = state.x36 & state.x112;
          state.x112 = state.x28 ^ state.x112;
          state.x112 = state.x112 & state.x44;
          state.x112 = state.x6 & ~state.x112;
          state.x81 = state.x28 & state.x52;
          state.x135 = state.x36 & state.x81;
          state.x135 = state.x52 ^ state.x135;
          state.x135 = state.x135 & ~state.x44;
          state.x135 = state.x164 ^ state.x135;
          state.x135 = state.x6 & ~state.x135;
          state.x81 = state.x81 ^ state.x36;
          state.x81 = state.x81 & state.x44;
          state.x81 = state.x123 ^ state.x81;
          state.x81 = state.x6 & state.x81;
          // x123 = x28 ^ x52 is the last base subterm; x96 = x123 ^ x36 and x164 = x96 ^ x44 chain
          // it into a parity of four fields that reaches x3 through x112 and x102.
          state.x123 = state.x28 ^ state.x52;
          state.x164 = state.x36 & ~state.x123;
          state.x164 = state.x117 ^ state.x164;
          state.x96 = state.x164 ^ state.x96;
          state.x81 = state.x96 ^ state.x81;
          state.x96 = state.x123 ^ state.x36;
          state.x164 = state.x96 ^ state.x44;
          state.x112 = state.x164 ^ state.x112;
          state.x102 = state.x112 ^ state.x102;
          // x3 is updated and at once used with x33; x106 holds x33 | x41 from above, so it
          // becomes (x33 | x41) & ~x3.
          state.x3 = state.x102 ^ state.x3;
          state.x106 = state.x106 & ~state.x3;
          state.x102 = state.x3 & state.x33;
          state.x129 = state.x123 ^ state.x129;
          state.x159 = state.x129 ^ state.x159;
          state.x135 = state.x159 ^ state.x135;
          state.x118 = state.x135 ^ state.x118;
          // x5 is updated, then x5 and x51 are split into x118 = x5 ^ x51, x135 = x5 | x51, x159 =
          // x129 = x5 & ~x51, x112 = x5 & x51 and x164 = x51 & ~x5, the inputs of the x43 group
          // further down.
          state.x5 = state.x118 ^ state.x5;
          state.x118 = state.x5 ^ state.x51;
          state.x135 = state.x5 | state.x51;
          state.x159 = state.x135 & ~state.x51;
          state.x129 = state.x5 & ~state.x51;
          state.x112 = state.x51 & state.x5;
          state.x164 = state.x51 & ~state.x112;
          state.x117 = state.x36 & state.x123;
          state.x117 = state.x75 ^ state.x117;
          state.x92 = state.x117 ^ state.x92;
          state.x117 = state.x6 & state.x92;
          state.x117 = state.x92 ^ state.x117;
          state.x117 = state.x60 | state.x117;
          state.x117 = state.x81 ^ state.x117;
          // x23 is updated and immediately masks x79, which still holds x61 ^ x31.
          state.x23 = state.x117 ^ state.x23;
          state.x79 = state.x79 & ~state.x23;
          state.x117 = state.x36 & ~state.x123;
          state.x117 = state.x123 ^ state.x117;
          state.x117 = state.x44 | state.x117;
          state.x117 = state.x96 ^ state.x117;
          state.x120 = state.x117 ^ state.x120;
          state.x152 = state.x120 ^ state.x152;
          // x17 is updated here; its earlier reads, in x73 and x109, took the value from before
          // this assignment.
          state.x17 = state.x152 ^ state.x17;
          state.x127 = state.x37 & ~state.x127;
          state.x127 = state.x82 ^ state.x127;
          state.x125 = state.x127 ^ state.x125;
          // x4 is updated, then x153 = x26 & x4 and x125 = x4 & ~x153, which reduces to x4 & ~x26;
          // for x26 = 1100 and x4 = 1010 these are 1000 and 0010.
          state.x4 = state.x125 ^ state.x4;
          state.x149 = state.x4 | state.x149;
          state.x149 = state.x153 ^ state.x149;
          state.x149 = state.x12 & ~state.x149;
          state.x153 = state.x26 & state.x4;
          state.x125 = state.x4 & ~state.x153;
          state.x127 = state.x42 | state.x125;
          state.x127 = state.x153 ^ state.x127;
          state.x82 = state.x58 | state.x127;
          state.x152 = state.x58 | state.x125;
          state.x73 = state.x125 ^ state.x73;
          state.x125 = state.x125 ^ state.x42;
          // x42 | x153 is computed three times because each copy is combined differently: XOR with
          // x4, XOR with x153, which gives x42 & ~x153, and XOR with x137.
          state.x120 = state.x42 | state.x153;
          state.x120 = state.x4 ^ state.x120;
          state.x99 = state.x153 ^ state.x99;
          state.x99 = state.x58 | state.x99;
          state.x99 = state.x120 ^ state.x99;
          state.x120 = state.x42 | state.x153;
          state.x120 = state.x153 ^ state.x120;
          state.x120 = state.x58 | state.x120;
          state.x117 = state.x42 | state.x153;
          // x101, x158, x103, x134, x98 and x100 each mix x4 with their own incoming value and
          // another field, and several are masked by x12, updated from the x90 term earlier.
          state.x96 = state.x101 & state.x4;
          state.x96 = state.x158 ^ state.x96;
          state.x96 = state.x12 & ~state.x96;
          state.x123 = state.x4 & ~state.x42;
          state.x81 = state.x58 | state.x123;
          state.x81 = state.x125 ^ state.x81;
          state.x101 = state.x101 & ~state.x4;
          state.x101 = state.x137 ^ state.x101;
          state.x149 = state.x101 ^ state.x149;
          state.x158 = state.x4 | state.x158;
          state.x158 = state.x116 ^ state.x158;
          state.x116 = state.x26 & ~state.x4;
          state.x103 = state.x4 | state.x103;
          state.x103 = state.x146 ^ state.x103;
          state.x96 = state.x103 ^ state.x96;
          state.x134 = state.x134 & state.x4;
          state.x134 = state.x137 ^ state.x134;
          // x137 = x26 ^ x4 is reused through x117, x103, x101 and x100 before being reassigned
          // below to a term built on x153.
          state.x137 = state.x26 ^ state.x4;
          state.x117 = state.x137 ^ state.x117;
          state.x117 = state.x117 & ~state.x58;
          state.x103 = state.x137 & ~state.x42;
          state.x101 = state.x42 | state.x137;
          state.x101 = state.x116 ^ state.x101;
          state.x72 = state.x101 ^ state.x72;
          state.x101 = state.x137 & ~state.x42;
          state.x101 = state.x26 ^ state.x101;
          state.x98 = state.x98 & ~state.x4;
          state.x98 = state.x146 ^ state.x98;
          state.x98 = state.x12 & state.x98;
          state.x98 = state.x158 ^ state.x98;
          // x98 is split by x58: x58 & ~x98 goes into x63 and x98 & ~x58 into x53; x63 was read
          // many times above with its incoming value, and reads after this point see the updated
          // x63.
          state.x158 = state.x58 & ~state.x98;
          state.x158 = state.x149 ^ state.x158;
          state.x63 = state.x158 ^ state.x63;
          state.x98 = state.x98 & ~state.x58;
          state.x98 = state.x149 ^ state.x98;
          state.x53 = state.x98 ^ state.x53;
          // x98, x149 and x158 all receive x53 | x29; x158 is then turned into x29 ^ (x53 | x29),
          // which equals x53 & ~x29, and x146 gets x29 ^ x53.
          state.x98 = state.x53 | state.x29;
          state.x149 = state.x53 | state.x29;
          state.x158 = state.x53 | state.x29;
          state.x158 = state.x29 ^ state.x158;
          state.x146 = state.x29 ^ state.x53;
          state.x100 = state.x100 & ~state.x4;
          state.x100 = state.x162 ^ state.x100;
          state.x100 = state.x12 & state.x100;
          state.x100 = state.x134 ^ state.x100;
          state.x134 = state.x58 | state.x100;
          state.x134 = state.x96 ^ state.x134;
          // x35 is updated, and its combinations with x3 and x11 follow: for x35 = 1100 and x3 =
          // 1010, x134 = 0010, x162 = x116 = 1000, x125 = 0100, x92 = x163 = 1110 and x91 = 0110.
          state.x35 = state.x134 ^ state.x35;
          state.x134 = state.x3 & ~state.x35;
          state.x162 = state.x3 & ~state.x134;
          state.x116 = state.x35 & state.x3;
          state.x125 = state.x35 & ~state.x3;
          state.x92 = state.x3 | state.x125;
          state.x75 = state.x125 & state.x11;
          state.x108 = state.x125 & state.x11;
          state.x91 = state.x35 ^ state.x3;
          state.x163 = state.x35 | state.x3;
          state.x87 = state.x11 & ~state.x163;
          state.x126 = state.x11 & ~state.x163;
          state.x161 = state.x163 & state.x11;
          // x100 is split by x58 as x98 was: the copy ORed with x58 went into x35 through x134,
          // and this one, masked by x58, goes into x49.
          state.x100 = state.x100 & state.x58;
          state.x100 = state.x96 ^ state.x100;
          state.x49 = state.x100 ^ state.x49;
          state.x100 = state.x4 & ~state.x42;
          state.x100 = state.x137 ^ state.x100;
          state.x120 = state.x100 ^ state.x120;
          // x100 = x4 & ~x26 is masked by ~x42 into x96 and x155; x155 = x100 ^ (x100 & ~x42)
          // equals x100 & x42.
          state.x100 = state.x4 & ~state.x26;
          state.x96 = state.x100 & ~state.x42;
          state.x96 = state.x153 ^ state.x96;
          state.x155 = state.x100 & ~state.x42;
          state.x155 = state.x100 ^ state.x155;
          state.x117 = state.x155 ^ state.x117;
          state.x100 = state.x100 & ~state.x42;
          state.x100 = state.x137 ^ state.x100;
          state.x82 = state.x100 ^ state.x82;
          state.x100 = state.x4 & ~state.x42;
          state.x100 = state.x153 ^ state.x100;
          state.x100 = state.x100 & ~state.x58;
          // x153 held x26 & x4 up to here; it becomes x4 | x26 only after all those reads, and
          // x132 = x153 & ~x4 then equals x26 & ~x4.
          state.x153 = state.x4 | state.x26;
          state.x100 = state.x153 ^ state.x100;
          state.x137 = state.x153 & ~state.x42;
          state.x137 = state.x153 ^ state.x137;
          state.x137 = state.x58 & state.x137;
          state.x137 = state.x123 ^ state.x137;
          state.x123 = state.x42 | state.x153;
          state.x123 = state.x153 ^ state.x123;
          state.x155 = state.x58 | state.x123;
          state.x155 = state.x127 ^ state.x155;
          state.x152 = state.x123 ^ state.x152;
          state.x127 = state.x123 & state.x58;
          state.x132 = state.x153 & ~state.x4;
          state.x85 = state.x132 ^ state.x85;
          state.x127 = state.x132 ^ state.x127;
          state.x132 = state.x58 | state.x132;
          state.x132 = state.x123 ^ state.x132;
          state.x103 = state.x153 ^ state.x103;
          state.x103 = state.x58 | state.x103;
          state.x103 = state.x73 ^ state.x103;
          state.x93 = state.x37 & ~state.x93;
          state.x93 = state.x88 ^ state.x93;
          state.x74 = state.x93 ^ state.x74;
          // x2 is updated and followed by the largest group of terms over x2, x24, x40 and x32;
          // the earlier read of x2, in x104, saw the incoming value.
          state.x2 = state.x74 ^ state.x2;
          state.x74 = state.x26 & ~state.x2;
          state.x74 = state.x2 ^ state.x74;
          state.x93 = state.x2 & ~state.x40;
          state.x88 = state.x2 ^ state.x40;
          // x73 = x2 & ~x24 is read by x153 and x122 before x73 is reassigned to x2 & ~x10, so
          // these statements keep their order.
          state.x73 = state.x2 & ~state.x24;
          state.x153 = state.x73 & ~state.x40;
          state.x122 = state.x73 ^ state.x122;
          state.x122 = state.x32 & ~state.x122;
          state.x73 = state.x2 & ~state.x10;
          state.x123 = state.x40 | state.x2;
          state.x138 = state.x24 & state.x2;
          state.x89 = state.x138 & ~state.x40;
          state.x153 = state.x138 ^ state.x153;
          state.x153 = state.x32 | state.x153;
          state.x123 = state.x138 ^ state.x123;
          state.x123 = state.x123 ^ state.x32;
          // With x138 = x24 & x2, x2 & ~x138 equals x2 & ~x24; x111 then ORs it with x40 and is
          // split by x32 into x110, with x32 masked out, and x111, with x32 ORed in.
          state.x150 = state.x2 & ~state.x138;
          state.x111 = state.x40 | state.x150;
          state.x110 = state.x111 & ~state.x32;
          state.x111 = state.x111 | state.x32;
          state.x93 = state.x150 ^ state.x93;
          state.x107 = state.x138 & ~state.x32;
          state.x78 = state.x2 & ~state.x32;
          state.x114 = state.x24 & ~state.x2;
          state.x115 = state.x114 & ~state.x40;
          state.x131 = state.x114 & ~state.x40;
          state.x131 = state.x2 ^ state.x131;
          state.x131 = state.x32 & state.x131;
          state.x131 = state.x150 ^ state.x131;
          state.x95 = state.x114 ^ state.x95;
          state.x95 = state.x95 & ~state.x32;
          // x114 is widened in stages, x24 | x2, then x40 | x114, then ORed with x32, and each
          // stage is read by another field before the next rewrite.
          state.x114 = state.x24 | state.x2;
          state.x115 = state.x114 ^ state.x115;
          state.x78 = state.x115 ^ state.x78;
          state.x115 = state.x40 | state.x114;
          state.x115 = state.x138 ^ state.x115;
          state.x115 = state.x115 | state.x32;
          state.x115 = state.x114 ^ state.x115;
          state.x114 = state.x40 | state.x114;
          state.x122 = state.x114 ^ state.x122;
          state.x107 = state.x114 ^ state.x107;
          state.x114 = state.x114 | state.x32;
          state.x138 = state.x2 & ~state.x40;
          state.x69 = state.x138 & ~state.x32;
          state.x69 = state.x88 ^ state.x69;
          // x88 = x24 ^ x2 feeds x70, x145, x13, x67 and x89 before a final XOR with x40 makes it
          // the parity x24 ^ x2 ^ x40.
          state.x88 = state.x24 ^ state.x2;
          state.x70 = state.x40 | state.x88;
          state.x70 = state.x70 | state.x32;
          state.x145 = state.x40 | state.x88;
          state.x145 = state.x2 ^ state.x145;
          state.x70 = state.x145 ^ state.x70;
          state.x13 = state.x88 ^ state.x13;
          state.x114 = state.x13 ^ state.x114;
          state.x13 = state.x88 & ~state.x40;
          state.x13 = state.x32 & state.x13;
          state.x13 = state.x138 ^ state.x13;
          state.x67 = state.x88 ^ state.x67;
          state.x95 = state.x67 ^ state.x95;
          state.x89 = state.x88 ^ state.x89;
          state.x153 = state.x89 ^ state.x153;
          state.x88 = state.x88 ^ state.x40;
          state.x110 = state.x88 ^ state.x110;
          // Here the selector is inverted: x113 & ~x37 keeps x113's bits only where x37 is 0, and
          // the result reaches x130 through x113 & ~x130, so every earlier reader of x130 saw its
          // incoming value.
          state.x113 = state.x113 & ~state.x37;
          state.x113 = state.x133 ^ state.x113;
          state.x130 = state.x113 & ~state.x130;
          state.x130 = state.x140 ^ state.x130;
          state.x140 = state.x59 & state.x130;
          state.x140 = state.x18 ^ state.x140;
          // x34 is updated, and the group that follows mixes x34, x2, x26 and x10, with x86 and
          // x105 masking the finished terms.
          state.x34 = state.x140 ^ state.x34;
          state.x103 = state.x34 | state.x103;
          state.x103 = state.x85 ^ state.x103;
          state.x132 = state.x132 & ~state.x34;
          state.x132 = state.x127 ^ state.x132;
          state.x132 = state.x50 & ~state.x132;
          state.x127 = state.x26 & state.x34;
          state.x85 = state.x127 & ~state.x10;
          state.x140 = state.x34 | state.x2;
          state.x113 = state.x140 | state.x10;
          state.x133 = state.x140 & ~state.x2;
          // x88, x89 and x133 all take x26 & ~x133; x133 must be the last of the three, since it
          // reads its own old value, x34 & ~x2 from the step above.
          state.x88 = state.x26 & ~state.x133;
          state.x89 = state.x26 & ~state.x133;
          state.x133 = state.x26 & ~state.x133;
          state.x133 = state.x2 ^ state.x133;
          state.x133 = state.x133 & ~state.x10;
          state.x67 = state.x26 & ~state.x140;
          state.x67 = state.x10 | state.x67;
          state.x138 = state.x2 & state.x34;
          state.x89 = state.x138 ^ state.x89;
          state.x145 = state.x89 & ~state.x10;
          state.x157 = state.x2 & ~state.x138;
          state.x71 = state.x26 & state.x138;
          state.x71 = state.x138 ^ state.x71;
          state.x113 = state.x71 ^ state.x113;
          state.x152 = state.x152 & ~state.x34;
          state.x152 = state.x81 ^ state.x152;
          state.x152 = state.x50 & ~state.x152;
          state.x152 = state.x103 ^ state.x152;
          // x47 is updated, and x152 immediately takes x47 & x65, where x65 still holds x31 | x55.
          state.x47 = state.x152 ^ state.x47;
          state.x152 = state.x47 & state.x65;
          state.x101 = state.x101 & ~state.x34;
          state.x101 = state.x137 ^ state.x101;
          state.x101 = state.x50 & ~state.x101;
          state.x137 = state.x34 & ~state.x2;
          state.x103 = state.x26 & state.x137;
          state.x103 = state.x138 ^ state.x103;
          state.x85 = state.x103 ^ state.x85;
          state.x85 = state.x86 & state.x85;
          state.x85 = state.x113 ^ state.x85;
          state.x85 = state.x85 & ~state.x105;
          state.x103 = state.x86 & state.x103;
          state.x113 = state.x26 & state.x137;
          state.x113 = state.x140 ^ state.x113;
          state.x113 = state.x113 | state.x10;
          state.x113 = state.x74 ^ state.x113;
          state.x113 = state.x86 & ~state.x113;
          state.x96 = state.x34 | state.x96;
          state.x96 = state.x120 ^ state.x96;
          state.x101 = state.x96 ^ state.x101;
          // x21 is updated; x5 ^ x21 is masked by x29 into both x96 and x101, and x120 = x5 ^ (x21
          // & ~x5) equals x5 | x21.
          state.x21 = state.x101 ^ state.x21;
          state.x101 = state.x5 ^ state.x21;
          state.x96 = state.x29 & ~state.x101;
          state.x101 = state.x29 & ~state.x101;
          state.x120 = state.x21 & ~state.x5;
          state.x120 = state.x5 ^ state.x120;
          state.x74 = state.x26 & ~state.x34;
          state.x74 = state.x138 ^ state.x74;
          state.x145 = state.x74 ^ state.x145;
          state.x145 = state.x86 & ~state.x145;
          state.x74 = state.x26 & ~state.x34;
          state.x74 = state.x2 ^ state.x74;
          state.x74 = state.x74 & ~state.x10;
          state.x74 = state.x89 ^ state.x74;
          state.x74 = state.x86 & state.x74;
          state.x89 = state.x2 & ~state.x34;
          state.x138 = state.x26 & state.x89;
          state.x138 = state.x34 ^ state.x138;
          state.x138 = state.x138 | state.x10;
          state.x140 = state.x89 ^ state.x26;
          state.x81 = state.x10 & state.x140;
          state.x81 = state.x127 ^ state.x81;
          state.x81 = state.x86 & state.x81;
          state.x127 = state.x140 & ~state.x10;
          state.x73 = state.x140 ^ state.x73;
          state.x74 = state.x73 ^ state.x74;
          state.x74 = state.x74 & ~state.x105;
          state.x89 = state.x26 & state.x89;
          state.x138 = state.x89 ^ state.x138;
          state.x138 = state.x86 & state.x138;
          state.x89 = state.x34 ^ state.x2;
          state.x73 = state.x26 & ~state.x89;
          state.x73 = state.x137 ^ state.x73;
          state.x73 = state.x10 & state.x73;
          state.x73 = state.x71 ^ state.x73;
          state.x73 = state.x86 & ~state.x73;
          state.x127 = state.x89 ^ state.x127;
          state.x81 = state.x127 ^ state.x81;
          state.x81 = state.x81 | state.x105;
          state.x127 = state.x89 ^ state.x10;
          state.x145 = state.x127 ^ state.x145;
          state.x74 = state.x145 ^ state.x74;
          // x39 is updated, and the group that follows builds terms over x39, x31, x47, x61, x63
          // and x23; reads of x39 before here saw the incoming value.
          state.x39 = state.x74 ^ state.x39;
          state.x74 = state.x39 | state.x31;
          state.x74 = state.x74 & ~state.x47;
          state.x145 = state.x31 & ~state.x39;
          state.x152 = state.x145 ^ state.x152;
          state.x152 = state.x63 & ~state.x152;
          state.x145 = state.x39 | state.x31;
          state.x145 = state.x65 ^ state.x145;
          state.x127 = state.x145 & state.x47;
          state.x145 = state.x145 & state.x47;
          state.x71 = state.x39 | state.x31;
          state.x71 = state.x151 ^ state.x71;
          state.x137 = state.x47 & ~state.x71;
          state.x136 = state.x39 | state.x136;
          state.x136 = state.x31 ^ state.x136;
          // x61 ^ (x61 & ~x39) reduces to x61 & x39, and the later x61 ^ (x39 | x61) reduces to
          // x39 & ~x61; for x61 = 1100 and x39 = 1010 they are 1000 and 0010.
          state.x128 = state.x61 & ~state.x39;
          state.x128 = state.x61 ^ state.x128;
          state.x160 = state.x128 & ~state.x31;
          state.x94 = state.x128 & ~state.x23;
          state.x68 = state.x65 & ~state.x39;
          state.x68 = state.x97 ^ state.x68;
          state.x145 = state.x68 ^ state.x145;
          state.x145 = state.x63 & ~state.x145;
          state.x68 = state.x39 | state.x61;
          state.x68 = state.x61 ^ state.x68;
          state.x76 = state.x68 & state.x31;
          state.x68 = state.x68 & state.x31;
          state.x64 = state.x39 | state.x141;
          state.x80 = state.x47 | state.x64;
          state.x80 = state.x71 ^ state.x80;
          state.x152 = state.x80 ^ state.x152;
          state.x127 = state.x64 ^ state.x127;
          state.x127 = state.x63 & ~state.x127;
          state.x141 = state.x39 | state.x141;
          state.x141 = state.x65 ^ state.x141;
          state.x137 = state.x141 ^ state.x137;
          state.x64 = state.x31 & ~state.x39;
          state.x64 = state.x142 ^ state.x64;
          state.x64 = state.x64 & ~state.x47;
          state.x64 = state.x141 ^ state.x64;
          state.x64 = state.x63 & state.x64;
          state.x80 = state.x77 & ~state.x39;
          state.x80 = state.x55 ^ state.x80;
          state.x74 = state.x80 ^ state.x74;
          state.x145 = state.x74 ^ state.x145;
          state.x74 = state.x77 & ~state.x39;
          state.x71 = state.x39 | state.x61;
          state.x71 = state.x31 & ~state.x71;
          state.x71 = state.x23 | state.x71;
          state.x124 = state.x39 | state.x65;
          state.x56 = state.x39 | state.x97;
          state.x56 = state.x151 ^ state.x56;
          state.x56 = state.x47 & ~state.x56;
          state.x56 = state.x124 ^ state.x56;
          state.x64 = state.x56 ^ state.x64;
          // x65 is rewritten from its own value only now, after every earlier step in this group
          // that needed x31 | x55 has read it.
          state.x65 = state.x65 ^ state.x39;
          state.x65 = state.x65 & state.x47;
          state.x56 = state.x39 | state.x97;
          state.x56 = state.x97 ^ state.x56;
          state.x65 = state.x56 ^ state.x65;
          state.x65 = state.x63 & state.x65;
          state.x124 = state.x56 & ~state.x47;
          state.x124 = state.x141 ^ state.x124;
          state.x127 = state.x124 ^ state.x127;
          state.x77 = state.x77 & ~state.x39;
          state.x77 = state.x151 ^ state.x77;
          state.x151 = state.x47 & ~state.x77;
          state.x151 = state.x136 ^ state.x151;
          state.x136 = state.x39 | state.x55;
          state.x136 = state.x47 & ~state.x136;
          state.x136 = state.x80 ^ state.x136;
          state.x65 = state.x136 ^ state.x65;
          state.x136 = state.x39 | state.x61;
          state.x80 = state.x47 & ~state.x39;
          state.x80 = state.x74 ^ state.x80;
          state.x80 = state.x63 & ~state.x80;
          state.x80 = state.x151 ^ state.x80;
          state.x151 = state.x61 ^ state.x39;
          state.x160 = state.x151 ^ state.x160;
          state.x160 = state.x23 | state.x160;
          state.x97 = state.x97 ^ state.x39;
          state.x97 = state.x97 & state.x47;
          state.x97 = state.x56 ^ state.x97;
          state.x97 = state.x63 & ~state.x97;
          state.x97 = state.x137 ^ state.x97;
          state.x137 = state.x142 ^ state.x39;
          state.x137 = state.x47 & ~state.x137;
          state.x137 = state.x77 ^ state.x137;
          state.x137 = state.x63 & state.x137;
          state.x142 = state.x142 & ~state.x39;
          state.x142 = state.x31 ^ state.x142;
          state.x142 = state.x47 & ~state.x142;
          state.x137 = state.x142 ^ state.x137;
          state.x142 = state.x61 & ~state.x39;
          state.x142 = state.x31 | state.x142;
          state.x142 = state.x151 ^ state.x142;
          state.x142 = state.x23 | state.x142;
          state.x88 = state.x89 ^ state.x88;
          state.x67 = state.x88 ^ state.x67;
          state.x113 = state.x67 ^ state.x113;
          state.x67 = state.x10 & state.x89;
          state.x67 = state.x140 ^ state.x67;
          state.x138 = state.x67 ^ state.x138;
          state.x81 = state.x138 ^ state.x81;
          // x43 is updated, and the final group builds terms over x43, x5, x51, x112, x118, x135
          // and x121, masked by x35 and x27; x135 and x159 still hold x5 | x51 and x5 & ~x51 when
          // first read.
          state.x43 = state.x81 ^ state.x43;
          state.x81 = state.x135 & ~state.x43;
          state.x138 = state.x135 & ~state.x43;
          state.x138 = state.x159 ^ state.x138;
          state.x67 = state.x121 & state.x138;
          state.x140 = state.x112 & ~state.x43;
          state.x140 = state.x121 & state.x140;
          state.x88 = state.x129 & ~state.x43;
          state.x88 = state.x164 ^ state.x88;
          state.x88 = state.x35 & ~state.x88;
          state.x77 = state.x43 | state.x5;
          state.x77 = state.x51 ^ state.x77;
          state.x77 = state.x121 & state.x77;
          state.x56 = state.x5 & ~state.x43;
          state.x56 = state.x51 ^ state.x56;
          state.x74 = state.x5 & ~state.x43;
          state.x74 = state.x135 ^ state.x74;
          state.x74 = state.x121 & state.x74;
          state.x124 = state.x5 & ~state.x43;
          state.x124 = state.x159 ^ state.x124;
          state.x74 = state.x124 ^ state.x74;
          state.x74 = state.x35 & ~state.x74;
          state.x124 = state.x43 | state.x112;
          state.x141 = state.x121 & ~state.x124;
          state.x104 = state.x129 ^ state.x43;
          state.x140 = state.x104 ^ state.x140;
          state.x104 = state.x135 & ~state.x43;
          state.x104 = state.x5 ^ state.x104;
          state.x104 = state.x104 | state.x121;
          state.x104 = state.x56 ^ state.x104;
          state.x139 = state.x118 ^ state.x43;
          state.x139 = state.x121 & state.x139;
          state.x139 = state.x81 ^ state.x139;
          state.x139 = state.x35 & ~state.x139;
          state.x139 = state.x104 ^ state.x139;
          state.x104 = state.x43 | state.x118;
          state.x104 = state.x121 & state.x104;
          state.x104 = state.x138 ^ state.x104;
          state.x88 = state.x104 ^ state.x88;
          state.x104 = state.x5 & ~state.x43;
          state.x104 = state.x118 ^ state.x104;
          state.x104 = state.x121 & ~state.x104;
          state.x129 = state.x129 & ~state.x43;
          state.x129 = state.x135 ^ state.x129;
          // x135 is reassigned only after its reads as x5 | x51 in x81, x138, x74 and x104; the
          // new value is masked by x27 and then XORed with x74 and x86.
          state.x135 = state.x43 | state.x5;
          state.x135 = state.x112 ^ state.x135;
          state.x135 = state.x135 | state.x121;
          state.x135 = state.x124 ^ state.x135;
          state.x135 = state.x35 & state.x135;
          state.x135 = state.x140 ^ state.x135;
          state.x135 = state.x27 & ~state.x135;
          state.x159 = state.x43 | state.x159;
          state.x159 = state.x112 ^ state.x159;
          state.x67 = state.x159 ^ state.x67;
          state.x159 = state.x164 ^ state.x43;
          state.x140 = state.x121 & state.x159;
          state.x140 = state.x56 ^ state.x140;
          state.x56 = state.x159 ^ state.x121;
          state.x74 = state.x56 ^ state.x74;
          state.x135 = state.x74 ^ state.x135;
          state.x135 = state.x135 ^ state.x86;
          state.x159 = state.x121 & ~state.x159;
          state.x159 = state.x129 ^ state.x159;
          state.x159 = state.x35 & state.x159;
          state.x159 = state.x164 ^ state.x159;
          state.x159 = state.x27 & ~state.x159;
          state.x164 = state.x5 & ~state.x43;
          state.x164 = state.x5 ^ state.x164;
          state.x104 = state.x164 ^ state.x104;
          state.x104 = state.x35 & ~state.x104;
          state.x104 = state.x67 ^ state.x104;
          state.x159 = state.x104 ^ state.x159;
          // x46 is updated; its earlier reads, as a mask in the x62 group, used the incoming
          // value.
          state.x46 = state.x159 ^ state.x46;
          state.x159 = state.x43 | state.x51;
          state.x159 = state.x112 ^ state.x159;
          state.x77 = state.x159 ^ state.x77;
          state.x77 = state.x35 & ~state.x77;
          state.x77 = state.x140 ^ state.x77;
          state.x77 = state.x77 & state.x27;
          state.x77 = state.x139 ^ state.x77;
          // x6 is updated only here, after the terms over x6 and x60 and the x52 group have read
          // its incoming value.
          state.x6 = state.x77 ^ state.x6;
          state.x77 = state.x43 | state.x5;
          state.x141 = state.x77 ^ state.x141;
          state.x118 = state.x118 & ~state.x43;
          state.x118 = state.x35 & state.x118;
          state.x118 = state.x141 ^ state.x118;
          state.x118 = state.x27 & state.x118;
          state.x118 = state.x88 ^ state.x118;
          // x20 takes the x118 term, which masks the x141 combination by x27 and then adds x88.
          state.x20 = state.x118 ^ state.x20;
          // x89 here holds x34 ^ x2 and x157 holds x2 & ~x34 from the x34 group; the result of
          // x157 ^ (x26 & x89) reaches x45 through x103 and x113.
          state.x89 = state.x26 & state.x89;
          state.x89 = state.x157 ^ state.x89;
          state.x103 = state.x89 ^ state.x103;
          state.x103 = state.x105 | state.x103;
          state.x103 = state.x113 ^ state.x103;
          state.x45 = state.x103 ^ state.x45;
          // The closing steps derive terms from x45, x53 and x29: x113 = x29 ^ (x53 | x45 | x29)
          // equals (x53 | x45) & ~x29, x89 = x53 & ~x45 and x157 = x45 & ~x53; with x45 = 1100 and
          // x53 = 1010, x89 is 0010 and x157 is 0100.
          state.x103 = state.x45 | state.x29;
          state.x113 = state.x53 | state.x103;
          state.x113 = state.x29 ^ state.x113;
          state.x89 = state.x53 | state.x45;
          state.x89 = state.x45 ^ state.x89;
          // The method ends without clearing any field, so every intermediate value written above
          // stays in the CipherState for the next call or any other code that reads it.
          state.x157 = state.x45 & ~state.x53;
     }
}
