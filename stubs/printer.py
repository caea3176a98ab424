#!/usr/bin/env python3
"""Stand-in for the receipt printer, a device that is not rebuilt here.

Opens a pseudo-terminal in raw mode and points LINK at it, so that the window's Port field can
name LINK. Every byte it receives is appended to OUTPUT (what a printer would print). It answers
the ESC/POS real-time status request DLE EOT n with one byte: n = 1 printer status (0x04 set
while the drawer is open), n = 4 paper sensor (0x60 set while the paper is out); both carry the
fixed bits 0x12. Runs until it is ended."""
import argparse
import os
import pty
import tty

opcoes = argparse.ArgumentParser(description=__doc__)
opcoes.add_argument("link")
opcoes.add_argument("output")
opcoes.add_argument("--paper-out", action="store_true")
opcoes.add_argument("--drawer-open", action="store_true")
args = opcoes.parse_args()

saida = open(args.output, "ab", buffering=0)
mestre, escravo = pty.openpty()
# The slave stays open here too, so that the master sees no hang-up when the program closes it.
tty.setraw(escravo)
if os.path.lexists(args.link):
    os.remove(args.link)
os.symlink(os.ttyname(escravo), args.link)

status = {1: 0x12 | (0x04 if args.drawer_open else 0), 4: 0x12 | (0x60 if args.paper_out else 0)}
pendente = b""
while True:
    recebido = os.read(mestre, 4096)
    saida.write(recebido)
    pendente += recebido
    while (i := pendente.find(b"\x10\x04")) >= 0 and i + 2 < len(pendente):
        if pendente[i + 2] in status:
            os.write(mestre, bytes([status[pendente[i + 2]]]))
        pendente = pendente[i + 3:]
    pendente = pendente[-2:]
