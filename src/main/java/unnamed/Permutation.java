package unnamed;

/**
 * An implementation may transform its own state and ignore both arrays.
 */
interface Permutation
{
    /**
     * Преобразование блока.
     *
     * @param in входной массив байт.
     * @param out выходной массив байт
     */
    void processBlock(byte[] in, byte[] out);
}
