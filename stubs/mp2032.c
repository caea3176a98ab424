/*
 * Stand-in for the receipt printer's native library mp2032 (the real one is not to be had here).
 * Own code, written from what main.bemajava calls. Built by the README's commands into
 * stubs/libmp2032.so, the file JNA looks for under the name "mp2032".
 *
 * Each call turns into ESC/POS bytes written to the open port. Success is 1, failure 0; every
 * call that sends fails when no port is open or the write fails.
 *
 *   Get23()                         answers 23: shows that the library is bound.
 *   ConfiguraModeloImpressora(m)    keeps the model m, 0 to 8 (the window's list); else refused.
 *   IniciaPorta(porta)              opens that path read/write, closing a port already open; on a
 *                                   terminal sets raw mode, with CTS/RTS flow control for model 6.
 *   FechaPorta()                    closes the port; refused when none is open.
 *   BematechTX(texto)               the text's bytes as they are.
 *   ComandoTX(bytes, n)             exactly n bytes.
 *   FormataTX(texto, negrito, italico, sublinhado, expandido, autenticar)
 *                                   each non-zero mode on, the text, then each off again:
 *                                   bold ESC E 1/0, italic ESC 4 / ESC 5, underline ESC - 1/0,
 *                                   double width GS ! 0x10/0x00. autenticar has no command and
 *                                   changes nothing.
 *   ImprimeCodigoQRCODE(ecl, size, codeType, version, encodingModes, code)
 *                                   GS ( k: module size (size 1-16), error correction (ecl 0-3:
 *                                   L, M, Q, H), store the code (1-7089 bytes), print. codeType,
 *                                   version and encodingModes have no field there: the printer
 *                                   picks them from the data. Other values are refused.
 *   AcionaGuilhotina(modo)          GS V modo: 0 full cut, 1 partial; other modes refused.
 *   Le_Status()                     DLE EOT 4 (paper sensor); returns the byte the printer
 *                                   answers, 0 when none comes within a second.
 *   Le_Status_Gaveta()              DLE EOT 1 (printer status, with the drawer bit); likewise.
 */
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

static int porta_aberta = -1;
static int modelo_configurado = 0;

static int envia(const void *dados, int tamanho)
{
    const char *p = dados;
    if (porta_aberta < 0 || tamanho < 0)
        return 0;
    while (tamanho > 0) {
        ssize_t escritos = write(porta_aberta, p, tamanho);
        if (escritos <= 0)
            return 0;
        p += escritos;
        tamanho -= escritos;
    }
    return 1;
}

static int le_status(unsigned char n)
{
    unsigned char pedido[] = {0x10, 0x04, n}, resposta;
    struct pollfd espera = {porta_aberta, POLLIN, 0};
    if (!envia(pedido, sizeof pedido) || poll(&espera, 1, 1000) != 1
            || read(porta_aberta, &resposta, 1) != 1)
        return 0;
    return resposta;
}

int Get23(void)
{
    return 23;
}

int ConfiguraModeloImpressora(int modelo)
{
    if (modelo < 0 || modelo > 8)
        return 0;
    modelo_configurado = modelo;
    return 1;
}

int IniciaPorta(const char *porta)
{
    struct termios modo;
    if (porta_aberta >= 0)
        close(porta_aberta);
    porta_aberta = open(porta, O_RDWR | O_NOCTTY);
    if (porta_aberta < 0)
        return 0;
    if (tcgetattr(porta_aberta, &modo) == 0) {
        cfmakeraw(&modo);
        if (modelo_configurado == 6)
            modo.c_cflag |= CRTSCTS;
        tcsetattr(porta_aberta, TCSANOW, &modo);
    }
    return 1;
}

int FechaPorta(void)
{
    if (porta_aberta < 0)
        return 0;
    close(porta_aberta);
    porta_aberta = -1;
    return 1;
}

int BematechTX(const char *texto)
{
    return envia(texto, strlen(texto));
}

int ComandoTX(const unsigned char *bytes, int tamanho)
{
    return envia(bytes, tamanho);
}

int FormataTX(const char *texto, int negrito, int italico, int sublinhado, int expandido,
        int autenticar)
{
    static const unsigned char liga[4][3] = {{0x1B, 'E', 1}, {0x1B, '4'}, {0x1B, '-', 1},
                                             {0x1D, '!', 0x10}};
    static const unsigned char desliga[4][3] = {{0x1B, 'E', 0}, {0x1B, '5'}, {0x1B, '-', 0},
                                                {0x1D, '!', 0}};
    static const int tamanho[4] = {3, 2, 3, 3};
    int ligado[4] = {negrito, italico, sublinhado, expandido}, i;
    (void) autenticar;
    for (i = 0; i < 4; i++)
        if (ligado[i] && !envia(liga[i], tamanho[i]))
            return 0;
    if (!envia(texto, strlen(texto)))
        return 0;
    for (i = 0; i < 4; i++)
        if (ligado[i] && !envia(desliga[i], tamanho[i]))
            return 0;
    return 1;
}

int ImprimeCodigoQRCODE(int ecl, int size, int codeType, int version, int encodingModes,
        const char *code)
{
    int n = strlen(code) + 3;
    unsigned char tamanho[] = {0x1D, '(', 'k', 3, 0, '1', 'C', size};
    unsigned char correcao[] = {0x1D, '(', 'k', 3, 0, '1', 'E', '0' + ecl};
    unsigned char guarda[] = {0x1D, '(', 'k', n & 0xFF, n >> 8, '1', 'P', '0'};
    unsigned char imprime[] = {0x1D, '(', 'k', 3, 0, '1', 'Q', '0'};
    (void) codeType, (void) version, (void) encodingModes;
    if (ecl < 0 || ecl > 3 || size < 1 || size > 16 || n == 3 || n > 7089 + 3)
        return 0;
    return envia(tamanho, sizeof tamanho) && envia(correcao, sizeof correcao)
            && envia(guarda, sizeof guarda) && envia(code, n - 3)
            && envia(imprime, sizeof imprime);
}

int AcionaGuilhotina(int modo)
{
    unsigned char corte[] = {0x1D, 'V', modo};
    if (modo != 0 && modo != 1)
        return 0;
    return envia(corte, sizeof corte);
}

int Le_Status(void)
{
    return le_status(4);
}

int Le_Status_Gaveta(void)
{
    return le_status(1);
}
